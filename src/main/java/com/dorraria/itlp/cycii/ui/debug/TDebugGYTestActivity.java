/*
 * A debug screen that fills a ListView with eleven generated rows through a SimpleAdapter. Each
 * row is a map holding an icon resource, a numbered title and a numbered body text, all passed
 * through I18n.i18n. The adapter copies the map entries into the row layout's views by matching
 * key order to view id order.
 */
package com.dorraria.itlp.cycii.ui.debug;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.utils.I18n;
import com.dorraria.itlp.cycii.ui.controls.activity.TActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TDebugGYTestActivity extends TActivity {
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.debug_activity_gy_test1);
    setTitle(I18n.i18n("调试测试"));

    List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
    // Runs from 0 to 10 inclusive, so eleven rows are produced.
    for (int i = 0; i <= 10; i++) {
      Map<String, Object> listitem = new HashMap<String, Object>();
      listitem.put("informationpic", R.drawable.two_icon_file_fla);
      listitem.put("informationpicTitle", I18n.i18n("测试数据标题") + i);
      // The index is placed on both sides of the translated text, so row 3 reads as 3, then the
      // text, then 3.
      listitem.put(
          "informationpicIntroduct",
          i
              + I18n.i18n("习近平21至22日访蒙古 教皇飞经中国领空 向习近平发问候电外媒测试数据内容")
              + i);
      listItems.add(listitem);
    }
    // The i-th key fills the view with the i-th id; the icon value is a drawable resource id,
    // which SimpleAdapter can bind into an image view.
    SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
        R.layout.three_control_information_list_item, new String[] {
            "informationpic", "informationpicTitle",
            "informationpicIntroduct" }, new int[] { R.id.informationpic,
            R.id.informationpicTitle, R.id.informationpicIntroduct });
    // The content layout set above must contain a ListView with this id, or the cast or setAdapter
    // call fails.
    ListView ls = (ListView) findViewById(R.id.informationlistView);
    ls.setAdapter(simpleAdapter);
  }
}
