/*
 * Maps entity classes marked with ITable onto SQLite tables and reads and writes single rows of
 * them by reflection. The constructor fixes the set of entity classes. open() opens the database,
 * compares its stored version with the configured one and, inside one transaction, creates every
 * table (version 0), rebuilds each existing table through a temporary copy so it matches the
 * entity's columns (upgrade), or rejects a downgrade. All query, replace, delete and count methods
 * use the handle that open() stores, so open() must succeed before they are called. TColumnField
 * links each IColumn field to a column name and SQLite type and converts values in both
 * directions, and every table also gets a leading text primary key Id column that no field backs.
 */
package com.dorraria.itlp.cycii.data.worker;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorraria.itlp.cycii.business.utils.I18n;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 数据库工作者，用来对数据库的操作
 */
public class TDbWorker {
  private final Context FContext;
  private final String FDbName;
  private final int FNewVersion;
  /**
   * Entity classes whose tables are created or rebuilt on a version change; the constructor makes
   * this non-null.
   */
  private final Class<?>[] FEntitys;
  /**
   * Handle used by every data method; null until open() succeeds and again after close().
   */
  private SQLiteDatabase FDatabase;
  /**
   * True only while open() runs, so an onConfigure, onCreate or onUpgrade override that calls
   * open() or close() gets IllegalStateException instead of reentering.
   */
  private boolean FIsOpening;

  /**
   * 构造函数
   *
   *@param aContext 上下文
   *@param aDbName  数据库名称
   *@param aVersion 数据库版本
   *@param aEntitys 数据库支持的实体类
   */
  public TDbWorker(
    final Context aContext, final String aDbName, final int aVersion, final Class<?>[] aEntitys
  ) {
    super();
    FContext = aContext;
    FDbName = aDbName;
    FNewVersion = aVersion;
    // A null array becomes empty, so onCreate and onUpgrade simply create nothing.
    FEntitys = aEntitys == null ? new Class<?>[0] : aEntitys;
  }

  /**
   * 构造函数
   *
   *@param aContext    上下文
   *@param aDbName     数据库名称
   *@param aVersion    数据库版本
   *@param aEntityHost 数据库实体类宿主
   */
  public TDbWorker(
    final Context aContext, final String aDbName, final int aVersion, final Class<?> aEntityHost
  ) {
    // Uses the host's nested classes that carry ITable; for example, a host holding an annotated
    // TUser and an unannotated helper class yields only TUser.
    this(aContext, aDbName, aVersion, innerEntitysOfClass(aEntityHost));
  }

  private static boolean isEmptyString(final String aString) {
    return aString == null || aString.length() <= 0;
  }

  /**
   * Random UUID text; onUpgrade prefixes it with "Temp_" to name a temporary table that cannot
   * clash with an entity table.
   */
  private static String stringOfGuid() {
    String mId = UUID.randomUUID().toString();
    if (mId == null) {
      mId = "";
    }
    return mId;
  }

  private static Class<?>[] innerEntitysOfClass(final Class<?> aClass) {
    final List<Class<?>> mEntitys = new ArrayList<>(32);
    // getDeclaredClasses returns only member classes declared directly on the host, not inherited
    // ones.
    final Class<?>[] mInnerClasses = aClass.getDeclaredClasses();
    for (final Class<?> mClass : mInnerClasses) {
      if (mClass.getAnnotation(ITable.class) != null) {
        mEntitys.add(mClass);
      }
    }

    return mEntitys.toArray(new Class<?>[mEntitys.size()]);
  }

  /**
   * Takes ITable.name() when it is non-empty; otherwise it uses the simple class name, dropping a
   * leading T that is followed by an uppercase letter: TUser gives User, while Tax and T stay
   * unchanged.
   */
  private static String tableNameOfEntity(final Class<?> aEntity) {
    final ITable mTableAnno = aEntity.getAnnotation(ITable.class);
    if (mTableAnno == null) {
      throw new SQLiteException(I18n.i18n("不是实体类（没有定义 ITable 注解）!"));
    }

    String mTableName = mTableAnno.name();
    if (isEmptyString(mTableName)) {
      String mName = aEntity.getSimpleName();
      if (mName != null && mName.length() >= 2
        && mName.charAt(0) == 'T' && Character.isUpperCase(mName.charAt(1))) {

        // 实体类约定以 T 开头，去掉 T 就是表名
        mName = mName.substring(1);
      }

      mTableName = mName;
    }

    // Reached when the simple name itself is empty, as for anonymous classes.
    if (isEmptyString(mTableName)) {
      throw new SQLiteException(I18n.i18n("实体类没有提供得表名 !"));
    }

    return mTableName;
  }

  /**
   * The result always starts with a synthetic Id column that has no field, followed by one entry
   * per directly declared IColumn field in reflection order; inherited fields are not scanned.
   */
  private static List<TColumnField> columnFieldsOfEntity(final Class<?> aEntity) {
    final Field[] mFields = aEntity.getDeclaredFields();
    if (mFields == null || mFields.length <= 0) {
      throw new SQLiteException(I18n.i18n("实体类没有定义列字段 !"));
    }

    final ArrayList<TColumnField> mList = new ArrayList<>(mFields.length + 1);
    // Keeping Id at index 0 lets getEntity use the list index as the cursor column index, and lets
    // replace skip it and bind the Id argument itself.
    mList.add(new TColumnField("Id", "text primary key"));
    for (final Field mField : mFields) {
      final IColumn mColumnAnno = mField.getAnnotation(IColumn.class);
      if (mColumnAnno == null) {
        continue;
      }

      mList.add(new TColumnField(mField));
    }

    // A size of 1 means only the synthetic Id was added, i.e. no field carries IColumn.
    if (mList.size() <= 1) {
      throw new SQLiteException(I18n.i18n("实体类没有定义列字段 !"));
    }

    return mList;
  }

  private static List<TColumnField> columnFieldsOfTable(
    final SQLiteDatabase aDb, final String aTableName
  ) {
    // Square brackets are SQLite identifier quoting, so names containing hyphens, spaces or
    // keywords still parse.
    final Cursor mCursor = aDb.rawQuery("pragma table_info([" + aTableName + "])", null);
    if (mCursor == null) {
      return new ArrayList<>();
    }

    try {
      final int mNameIndex = mCursor.getColumnIndex("name");
      if (mNameIndex < 0) {
        return new ArrayList<>();
      }

      final int mTypeIndex = mCursor.getColumnIndex("type");
      if (mTypeIndex < 0) {
        return new ArrayList<>();
      }

      final ArrayList<TColumnField> mList = new ArrayList<>(mCursor.getCount());
      while (mCursor.moveToNext()) {
        mList.add(new TColumnField(mCursor.getString(mNameIndex), mCursor.getString(mTypeIndex)));
      }

      return mList;
    } finally {
      mCursor.close();
    }
  }

  /**
   * For columns Id and Name this gives "[Id], [Name]"; a null or empty list gives an empty string.
   */
  private static String columnNamesOfComma(final List<TColumnField> aColumnFieldList) {
    if (aColumnFieldList == null || aColumnFieldList.size() <= 0) {
      return "";
    }

    boolean mNoFirst = false;
    final StringBuilder mFieldsSb = new StringBuilder(1024);
    for (final TColumnField mColumnField : aColumnFieldList) {
      if (mNoFirst) {
        mFieldsSb.append(", ");
      } else {
        mNoFirst = true;
      }

      mFieldsSb.append('[').append(mColumnField.ColumnName).append(']');
    }

    return mFieldsSb.toString();
  }

  /**
   * Compares names without regard to case, as SQLite does for column names; returns -1 for an
   * empty name or when nothing matches.
   */
  private static int indexOfColumnNameForColumnFieldList(
    final List<TColumnField> aColumnFieldList, final String aColumnName
  ) {
    if (isEmptyString(aColumnName)) {
      return -1;
    }

    for (int i = 0; i < aColumnFieldList.size(); ++i) {
      if (aColumnName.equalsIgnoreCase(aColumnFieldList.get(i).ColumnName)) {
        return i;
      }
    }

    return -1;
  }

  private static boolean isExistTable(final SQLiteDatabase aDb, final String aTableName) {
    final Cursor mCursor = aDb.rawQuery("pragma table_info([" + aTableName + "])", null);
    if (mCursor == null) {
      return false;
    }

    try {
      return mCursor.getCount() > 0;
    } finally {
      mCursor.close();
    }
  }

  /**
   * Builds a create table statement from the entity's columns; onUpgrade passes a temporary name
   * to get the same layout under another table. For TUser with String Name and int Age this runs
   * create table [User] ( [Id] text primary key, [Name] text, [Age] integer ).
   */
  private static void makeTable(
    final SQLiteDatabase aDb, final Class<?> aEntity, final String aTableName
  ) {
    String mTableName = aTableName;
    if (isEmptyString(mTableName)) {
      mTableName = tableNameOfEntity(aEntity);
    }

    final StringBuilder mSb = new StringBuilder(1024);
    mSb.append("create table [").append(mTableName).append("]\n(\n");

    final List<TColumnField> mColumnFields = columnFieldsOfEntity(aEntity);
    boolean mNoFirst = false;
    for (final TColumnField mColumnField : mColumnFields) {
      if (mNoFirst) {
        mSb.append(",\n");
      } else {
        mNoFirst = true;
      }

      mSb.append("  [").append(mColumnField.ColumnName).append("] ");
      mSb.append(mColumnField.ColumnType);
    }

    mSb.append("\n)");
    aDb.execSQL(mSb.toString());
  }

  /**
   * Copies existing rows into the freshly created temporary table and swaps it in. Only columns
   * found in both the entity and the current table are copied, so new entity columns stay null and
   * table columns no longer in the entity disappear with the dropped table; for a table with Id,
   * Name, Old and an entity with Id, Name, Age, only [Id] and [Name] are copied.
   */
  private static void copyAndDrapTable(
    final SQLiteDatabase aDb, final Class<?> aEntity, final String aTempTableName
  ) {
    if (isEmptyString(aTempTableName)) {
      throw new SQLiteException(I18n.i18n("没有提供临时表名 !"));
    }

    final String mTableName = tableNameOfEntity(aEntity);

    // 得到实体的列字段列表
    final List<TColumnField> mEntityColomnFieldList = columnFieldsOfEntity(aEntity);

    // 得到表里的列字段列表
    final List<TColumnField> mTableColomnFieldList = columnFieldsOfTable(aDb, mTableName);

    // 求实体列与表列的交集
    final List<TColumnField> mHaveColomnFieldList = new ArrayList<>(mEntityColomnFieldList.size());
    // The entity list includes Id, so Id values carry over whenever the old table has that column.
    for (final TColumnField mColumnField : mEntityColomnFieldList) {
      if (indexOfColumnNameForColumnFieldList(
        mTableColomnFieldList, mColumnField.ColumnName
      ) < 0) {
        continue;
      }

      mHaveColomnFieldList.add(mColumnField);
    }

    // 将表数据插入到临时表中
    if (mHaveColomnFieldList.size() > 0) {
      final String mColumnNames = columnNamesOfComma(mHaveColomnFieldList);
      final StringBuilder mSb = new StringBuilder(1024);
      mSb.append("insert into [").append(aTempTableName).append("]\n");
      mSb.append("  ( ").append(mColumnNames).append(" )\n");
      mSb.append("select\n  ").append(mColumnNames).append("\n");
      mSb.append("from [").append(mTableName).append("]");
      aDb.execSQL(mSb.toString());
    }

    // 删除表，将临时表重命名为表
    aDb.execSQL("drop table [" + mTableName + "]");
    aDb.execSQL("alter table [" + aTempTableName + "] rename to [" + mTableName + "]");
  }

  /**
   * 配置数据库
   *
   *@param aDb 数据库
   */
  protected void onConfigure(final SQLiteDatabase aDb) {
  }

  /**
   * 数据库创建，创建数据表
   *
   *@param aDb 数据库
   */
  protected void onCreate(final SQLiteDatabase aDb) {
    // Runs inside open()'s transaction, so a failure on any entity rolls back every table created
    // before it.
    if (FEntitys != null) {
      for (final Class<?> mEntity : FEntitys) {
        makeTable(aDb, mEntity, null);
      }
    }
  }

  /**
   * 数据库升级，动态更新数据表
   *
   *@param aDb         数据库
   *@param aOldVersion 旧版本号
   *@param aNewVersion 新版本号
   */
  protected void onUpgrade(
    final SQLiteDatabase aDb, final int aOldVersion, final int aNewVersion
  ) {
    // Acts on every entity regardless of the version numbers: missing tables are created and each
    // existing one is rebuilt even if its columns are unchanged; tables of classes not in the list
    // are left alone.
    if (FEntitys != null) {
      for (final Class<?> mEntity : FEntitys) {
        // 表名
        final String mTableName = tableNameOfEntity(mEntity);

        if (!isExistTable(aDb, mTableName)) {
          // 表不存在，创建
          makeTable(aDb, mEntity, null);
        } else {
          // 表已经存在，动态更新

          // 生成临时表名
          String mTempTable = stringOfGuid();
          if (isEmptyString(mTempTable)) {
            throw new SQLiteException(I18n.i18n("无法生成临时表名 !"));
          }
          mTempTable = "Temp_" + mTempTable;

          // 生成临时表
          makeTable(aDb, mEntity, mTempTable);

          // 将表数据复制到临时表中，删除表，重命名临时表为表
          copyAndDrapTable(aDb, mEntity, mTempTable);
        }
      }
    }
  }

  /**
   * 数据库降级
   *
   *@param aDb         数据库
   *@param aOldVersion 旧版本号
   *@param aNewVersion 新版本号
   */
  protected void onDowngrade(
    final SQLiteDatabase aDb, final int aOldVersion, final int aNewVersion
  ) {
    // Any stored version above the configured one aborts open(); the exception skips
    // setTransactionSuccessful, so the transaction rolls back and open() closes the handle.
    // Subclasses may override this to allow it.
    throw new SQLiteException(
      I18n.i18n("不能由" + aOldVersion + "降级数据库到" + aNewVersion)
    );
  }

  /**
   * 打开数据库
   */
  public void open() {
    // Calling open() again while open does nothing; a handle that was closed elsewhere is
    // discarded and reopened.
    if (FDatabase != null) {
      if (FDatabase.isOpen()) {
        return;
      }

      FDatabase = null;
    }

    if (FIsOpening) {
      throw new IllegalStateException(I18n.i18n("递归执行了打开"));
    }

    SQLiteDatabase mDb = null;
    try {
      FIsOpening = true;

      if (FDbName == null) {
        // A null name gives an in-memory database whose stored version starts at 0, so onCreate
        // runs on every open and the data is lost when it closes.
        mDb = SQLiteDatabase.create(null);
      } else {
        // Creates the file in the app's private database directory when it does not exist yet.
        mDb = FContext.openOrCreateDatabase(FDbName, Context.MODE_PRIVATE, null);
      }

      // 配置数据库
      onConfigure(mDb);

      // 检查版本
      final int mVersion = mDb.getVersion();
      // getVersion reads SQLite's user_version, which is 0 for a new file. With 2 stored and 3
      // configured, onUpgrade(2, 3) runs; with 3 stored and 2 configured, onDowngrade throws.
      if (mVersion != FNewVersion) {
        mDb.beginTransaction();
        try {
          if (mVersion == 0) {
            // 数据库创建
            onCreate(mDb);
          } else if (mVersion > FNewVersion) {
            // 数据库降级
            onDowngrade(mDb, mVersion, FNewVersion);
          } else {
            // 数据库升级
            onUpgrade(mDb, mVersion, FNewVersion);
          }

          // Written in the same transaction as the schema work, so the schema and the version
          // commit or roll back together and a failed open retries on the next call.
          mDb.setVersion(FNewVersion);

          // 提交
          mDb.setTransactionSuccessful();
        } finally {
          mDb.endTransaction();
        }
      }

      // Assigned only once everything has succeeded; the finally block below closes mDb when an
      // exception left it unassigned.
      FDatabase = mDb;
    } finally {
      // Cleared even on failure so a later open() can retry.
      FIsOpening = false;
      if (mDb != null && mDb != FDatabase) {
        mDb.close();
      }
    }
  }

  /**
   * 关闭数据库
   */
  public void close() {
    // Rejects a close from inside a hook while open() is still running.
    if (FIsOpening) {
      throw new IllegalStateException(I18n.i18n("在打开时执行了关闭"));
    }

    // When the database is not open, this only clears the field.
    if (FDatabase != null && FDatabase.isOpen()) {
      FDatabase.close();
    }

    FDatabase = null;
  }

  /**
   * 开始事务
   */
  public void beginTransaction() {
    // Each of the transaction wrappers dereferences FDatabase directly, so calling them before
    // open() or after close() throws NullPointerException; every begin must be paired with
    // endTransaction.
    FDatabase.beginTransaction();
  }

  /**
   * 提交事务
   */
  public void setTransactionSuccessful() {
    FDatabase.setTransactionSuccessful();
  }

  /**
   * 结束事务，未提交则回滚
   */
  public void endTransaction() {
    FDatabase.endTransaction();
  }

  /**
   * 查询实体Id列表
   *
   *@param aEntity 实体类
   *@return Id列表
   */
  public List<String> listIds(final Class<?> aEntity) {
    // No condition, no ordering and a limit of 0, which means all rows.
    return this.listIds(aEntity, null, null, null, 0);
  }

  /**
   * 查询实体Id列表
   *
   *@param aEntity 实体类
   *@param aCond 查询条件
   *@param aArgs 查询条件中的通配参数
   *@return Id列表
   */
  public List<String> listIds(final Class<?> aEntity, final String aCond, final String[] aArgs) {
    return this.listIds(aEntity, aCond, aArgs, null, 0);
  }

  /**
   * 查询实体Id列表
   *
   *@param aEntity  实体类
   *@param aCond    查询条件
   *@param aArgs    查询条件中的通配参数
   *@param aOrderBy 排序
   *@param aLimit   限制返回条数
   *@return Id列表
   */
  public List<String> listIds(
    final Class<?> aEntity, final String aCond, final String[] aArgs, final String aOrderBy,
    final int aLimit
  ) {
    // 表名
    final String mTableName = tableNameOfEntity(aEntity);

    // 生成查询语句
    final StringBuilder mSb = new StringBuilder(512);
    // aCond and aOrderBy are appended as raw SQL, with ? placeholders in aCond bound from aArgs.
    // For example, "Name = ?", {"Ann"}, "Age desc", 10 gives select [Id] from [User] where Name =
    // ? order by Age desc limit 10.
    mSb.append("select [Id] from [").append(mTableName).append("]");
    if (!isEmptyString(aCond)) {
      mSb.append(" where ").append(aCond);
    }

    if (!isEmptyString(aOrderBy)) {
      mSb.append(" order by ").append(aOrderBy);
    }

    // Only a positive limit is added; 0 or a negative value returns every matching row.
    if (aLimit > 0) {
      mSb.append(" limit ").append(aLimit);
    }

    // 查询
    final Cursor mCursor = FDatabase.rawQuery(mSb.toString(), aArgs);
    // An empty result gives an empty list, not null.
    if (mCursor == null) {
      return null;
    }

    try {
      final ArrayList<String> mIdList = new ArrayList<>(mCursor.getCount());
      while (mCursor.moveToNext()) {
        // Index 0 is Id, the only selected column.
        final String mId = mCursor.getString(0);
        mIdList.add(mId);
      }

      return mIdList;
    } finally {
      mCursor.close();
    }
  }

  /**
   * 查询实体
   *
   *@param aId     实体Id
   *@param aEntity 实体
   */
  public void getEntity(final String aId, final Object aEntity) {
    // Fills the given object in place; its runtime class picks the table and columns.
    if (isEmptyString(aId)) {
      throw new SQLiteException(I18n.i18n("无法获取实体数据，Id 不能是空串 !"));
    }

    final Class<?> mEntity = aEntity.getClass();

    // 表名
    final String mTableName = tableNameOfEntity(mEntity);

    // 列字段列表
    final List<TColumnField> mColumnFields = columnFieldsOfEntity(mEntity);

    // 列名列表
    final String mColumnNames = columnNamesOfComma(mColumnFields);

    // 查询
    final String mSql = "select "+ mColumnNames +" from [" + mTableName + "] where [Id] = ?";
    final Cursor mCursor = FDatabase.rawQuery(mSql, new String[] { aId });
    if (mCursor == null) {
      throw new SQLiteException(I18n.i18n("无法获取实体数据 !"));
    }

    try {
      // A missing Id throws rather than leaving the object unchanged.
      if (!mCursor.moveToFirst()) {
        throw new SQLiteException(I18n.i18n("没有获取到实体数据 !"));
      }

      for (int i = 0; i < mColumnFields.size(); ++i) {
        final TColumnField mColumnField = mColumnFields.get(i);
        // Skips the synthetic Id at index 0, so the object's fields receive only the mapped
        // columns.
        if (mColumnField.EntityField == null) {
          continue;
        }

        mColumnField.setValueForField(aEntity, mCursor, i);
      }
    } finally {
      mCursor.close();
    }
  }

  /**
   * 替换实体
   *
   *@param aId     Id
   *@param aEntity 实体
   */
  public void replace(final String aId, final Object aEntity) {
    // replace into deletes any row with the same primary key and then inserts, so the whole row is
    // overwritten. For Id "42" and a TUser with Name Ann and Age 30 it binds {"42", "Ann", 30} to
    // ([Id], [Name], [Age]).
    final Class<?> mEntity = aEntity.getClass();

    // 表名
    final String mTableName = tableNameOfEntity(mEntity);

    // 生成语句
    final StringBuilder mFieldsSb = new StringBuilder(1024);
    final StringBuilder mValuesSb = new StringBuilder(1024);
    final List<Object> mParamsList = new ArrayList<>(100);

    final List<TColumnField> mColumnFieldList = columnFieldsOfEntity(mEntity);

    mFieldsSb.append("[Id]");
    mValuesSb.append("?");
    // The Id argument is bound exactly as given, without the empty check that delete and getEntity
    // apply.
    mParamsList.add(aId);

    for (final TColumnField mColumnField : mColumnFieldList) {
      // Skips the synthetic Id entry because its value was already added first, which keeps the
      // column list and the parameters in step.
      if (mColumnField.EntityField == null) {
        continue;
      }

      mFieldsSb.append(", [").append(mColumnField.ColumnName).append(']');
      mValuesSb.append(", ?");
      mParamsList.add(mColumnField.valueByField(aEntity));
    }

    final StringBuilder mSb = new StringBuilder(1024);
    mSb.append("replace into [").append(mTableName).append("]\n");
    mSb.append("  ( ").append(mFieldsSb).append(" )\n");
    mSb.append("values\n  (  ").append(mValuesSb).append(" )");

    // 执行替换语句
    FDatabase.execSQL(mSb.toString(), mParamsList.toArray());
  }

  /**
   * 删除实体
   *
   *@param aEntity 实体类
   *@param aId     实体Id
   */
  public void delete(final Class<?> aEntity, final String aId) {
    if (isEmptyString(aId)) {
      throw new SQLiteException(I18n.i18n("无法获取实体数据，Id 不能是空串 !"));
    }

    // 表名
    final String mTableName = tableNameOfEntity(aEntity);

    // 删除
    FDatabase.execSQL("delete from [" + mTableName + "] where [Id] = ?", new String[] { aId });
  }

  /**
   * 表中是否存在实体
   *
   *@param aEntity 实体类
   *@param aId     实体Id
   *@return true 存在实体, false 不存在实体
   */
  public boolean exists(final Class<?> aEntity, final String aId) {
    // A null or empty Id returns false without querying; otherwise the first column of the single
    // count row decides.
    if (!isEmptyString(aId)) {
      // 表名
      final String mTableName = tableNameOfEntity(aEntity);

      // 查询
      return DatabaseUtils.longForQuery(
        FDatabase, "select count(0) from [" + mTableName + "] where [Id] = ?", new String[]{aId}
      ) > 0;
    }
    return false;
  }

  /**
   * 统计实体个数
   *
   *@param aEntity 实体类
   *@param aCond   查询条件
   *@param aArgs   通配符参数
   *@return 满足条件的实体个数
   */
  public int countOfEntity(final Class<?> aEntity, final String aCond, final String[] aArgs) {
    // 表名
    final String mTableName = tableNameOfEntity(aEntity);

    // 获取查询语句
    final String mSql;
    // aCond is raw SQL as in listIds, with aArgs bound to its ? placeholders.
    if (isEmptyString(aCond)) {
      mSql = "select count(*) from [" + mTableName + "]";
    } else {
      mSql = "select count(*) from [" + mTableName + "] where " + aCond;
    }

    // 查询
    final Cursor mCursor = FDatabase.rawQuery(mSql, aArgs);
    if (mCursor == null) {
      throw new SQLiteException(I18n.i18n("无法获取实体个数!"));
    }

    try {
      // count(*) yields one row even for an empty table, giving 0.
      if (!mCursor.moveToFirst()) {
        throw new SQLiteException(I18n.i18n("无法获取实体个数!"));
      }

      return mCursor.getInt(0);
    } finally {
      mCursor.close();
    }
  }

  /**
   * 列字段抽象辅助类
   */
  private static final class TColumnField {
    /**
     * 实体字段
     */
    public final Field EntityField;

    /**
     * 列名称
     */
    public final String ColumnName;

    /**
     * 列类型
     */
    public final String ColumnType;

    /**
     * 构造函数
     *
     *@param aEntityField 实体字段
     */
    public TColumnField(final Field aEntityField) {
      super();
      EntityField = aEntityField;
      // Name and type are worked out once here; an unsupported Java type throws, which makes
      // columnFieldsOfEntity fail before any SQL runs.
      ColumnName = columnNameOfField(aEntityField);
      ColumnType = columnTypeOfField(aEntityField);
    }

    /**
     * 构造函数
     *
     *@param aColumnName 列名称
     *@param aColumnType 列类型
     */
    public TColumnField(final String aColumnName, final String aColumnType) {
      super();
      EntityField = null;
      ColumnName = aColumnName;
      ColumnType = aColumnType;
    }

    /**
     * 根据实体字段获取值
     *
     *@param aEntity 实体
     *@return 实体字段的值
     */
    public Object valueByField(final Object aEntity) {
      if (EntityField == null) {
        throw new SQLiteException(I18n.i18n("字段列没有提供字段 !"));
      }

      try {
        final Object mParam;
        // The type is compared by identity with Class objects, so generic or array types match no
        // branch. Reading a field the caller cannot access raises IllegalAccessException, which is
        // rethrown as SQLiteException.
        final Type mType = EntityField.getGenericType();
        if (mType == null) {
          throw new SQLiteException(I18n.i18n("没有提供或不支持的列类型 !"));
        }
        if (mType == int.class) {
          mParam = EntityField.getInt(aEntity);
        } else if (mType == double.class) {
          mParam = EntityField.getDouble(aEntity);
        } else if (mType == long.class) {
          mParam = EntityField.getLong(aEntity);
        } else if (mType == boolean.class) {
          final boolean mBool = EntityField.getBoolean(aEntity);
          // Booleans are stored as 1 or 0 to fit the integer column type.
          mParam = mBool ? 1 : 0;
        } else {
          final Object mObj = EntityField.get(aEntity);
          // A null object value binds SQL NULL before the type is checked.
          if (mObj == null) {
            mParam = null;
          } else if (
            mType == Integer.class || mType == Double.class || mType == Long.class
              || mType == String.class
          ) {
            mParam = mObj;
          } else if (mType == Boolean.class) {
            mParam = ((Boolean) mObj) ? 1 : 0;
          } else if (mType == Date.class) {
            // Dates are stored as epoch milliseconds from getTime().
            mParam = ((Date) EntityField.get(aEntity)).getTime();
          } else {
            throw new SQLiteException(I18n.i18n("没有提供或不支持的列类型 !"));
          }
        }
        return mParam;
      } catch (final IllegalAccessException | IllegalArgumentException mE) {
        throw new SQLiteException(I18n.i18n("无法获取实体的值 !"));
      }
    }

    /**
     * 设置实体字段的值
     *
     *@param aEntity   实体
     *@param aCursor   数据游标
     *@param aIndex    列字段在游标的索引
     */
    public void setValueForField(final Object aEntity, final Cursor aCursor, final int aIndex) {
      if (EntityField == null) {
        throw new SQLiteException(I18n.i18n("字段列没有提供字段 !"));
      }

      try {
        final Type mType = EntityField.getGenericType();
        if (mType == null) {
          throw new SQLiteException(I18n.i18n("没有提供或不支持的列类型 !"));
        }
        // SQL NULL sets primitive fields to zero or false and boxed, String and Date fields to
        // null; for example, a NULL Age gives 0 in an int field but null in an Integer field.
        if (aCursor.isNull(aIndex)) {
          if (mType == int.class) {
            EntityField.setInt(aEntity, 0);
          } else if (mType == double.class) {
            EntityField.setDouble(aEntity, 0);
          } else if (mType == long.class) {
            EntityField.setLong(aEntity, 0);
          } else if (mType == boolean.class) {
            EntityField.setBoolean(aEntity, false);
          } else if (
            mType == Integer.class || mType == Double.class || mType == Long.class
              || mType == Boolean.class || mType == String.class || mType == Date.class
          ) {
            EntityField.set(aEntity, null);
          } else {
            throw new SQLiteException(I18n.i18n("没有提供或不支持的列类型 !"));
          }
        } else {
          if (mType == int.class) {
            EntityField.setInt(aEntity, aCursor.getInt(aIndex));
          } else if (mType == Integer.class) {
            EntityField.set(aEntity, aCursor.getInt(aIndex));
          } else if (mType == double.class) {
            EntityField.setDouble(aEntity, aCursor.getDouble(aIndex));
          } else if (mType == Double.class) {
            EntityField.set(aEntity, aCursor.getDouble(aIndex));
          } else if (mType == long.class) {
            EntityField.setLong(aEntity, aCursor.getLong(aIndex));
          } else if (mType == Long.class) {
            EntityField.set(aEntity, aCursor.getLong(aIndex));
          } else if (mType == boolean.class) {
            // Any nonzero integer reads as true.
            EntityField.setBoolean(aEntity, aCursor.getInt(aIndex) != 0);
          } else if (mType == Boolean.class) {
            final Boolean mBoolValue = aCursor.getInt(aIndex) != 0;
            EntityField.set(aEntity, mBoolValue);
          } else if (mType == String.class) {
            EntityField.set(aEntity, aCursor.getString(aIndex));
          } else if (mType == Date.class) {
            // Rebuilds the Date from epoch milliseconds, the inverse of valueByField.
            final Date mDateValue = new Date(aCursor.getLong(aIndex));
            EntityField.set(aEntity, mDateValue);
          } else {
            throw new SQLiteException(I18n.i18n("没有提供或不支持的列类型 !"));
          }
        }
      } catch (final IllegalAccessException | IllegalArgumentException mE) {
        throw new SQLiteException(I18n.i18n("无法获取实体的值 !"));
      }
    }

    /**
     * IColumn.name() wins when it is non-empty; otherwise the Java field name is used, so an
     * annotated field age maps to column "age".
     */
    private static String columnNameOfField(final Field aField) {
      final IColumn mColumnAnno = aField.getAnnotation(IColumn.class);
      if (mColumnAnno == null) {
        throw new SQLiteException(I18n.i18n("不是实体类的列字段（没有定义 IColumn 注解） !"));
      }

      String mColumnName = mColumnAnno.name();
      if (isEmptyString(mColumnName)) {
        mColumnName = aField.getName();
      }

      if (isEmptyString(mColumnName)) {
        throw new SQLiteException(I18n.i18n("实体类的列字段没有提供列名 !"));
      }

      return mColumnName;
    }

    /**
     * int, long, boolean and Date, plus their boxed forms, map to integer, double to real and
     * String to text; any other Java type throws.
     */
    private static String columnTypeOfField(final Field aField) {
      final Type mType = aField.getGenericType();
      if (mType == null) {
        throw new SQLiteException(I18n.i18n("实体类列字段的数据类型不被支持 !"));
      }

      final String mColumnType;
      if (mType == int.class || mType == Integer.class) {
        mColumnType = "integer";
      } else if (mType == double.class || mType == Double.class) {
        mColumnType = "real";
      } else if (mType == long.class || mType == Long.class) {
        mColumnType = "integer";
      } else if (mType == boolean.class || mType == Boolean.class) {
        mColumnType = "integer";
      } else if (mType == String.class) {
        mColumnType = "text";
      } else if (mType == Date.class) {
        mColumnType = "integer";
      } else {
        throw new SQLiteException(I18n.i18n("没有提供或不支持的列类型 !"));
      }

      return mColumnType;
    }
  }
}
