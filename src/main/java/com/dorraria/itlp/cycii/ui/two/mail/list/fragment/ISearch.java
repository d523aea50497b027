package com.dorraria.itlp.cycii.ui.two.mail.list.fragment;

/**
 * Receives the text the search screen filters the mail list by.
 */
public interface ISearch {
	void onSearch(String aSearch);
}
