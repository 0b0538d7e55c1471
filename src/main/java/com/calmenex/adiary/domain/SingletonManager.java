/*
 * Base for managers that keep the DiaryApp passed at construction and return it from getApp.
 */
package com.calmenex.adiary.domain;

import com.calmenex.adiary.DiaryApp;

public abstract class SingletonManager {

	private DiaryApp myApp;
	
	public DiaryApp getApp()
	{
		return myApp;
	}

	protected SingletonManager(DiaryApp myApp)
	{
		this.myApp = myApp;
	}
	
}
