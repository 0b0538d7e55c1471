/*
 * Callbacks that report upload progress for a diary and the share status and rating for a named
 * share method.
 */
package com.calmenex.adiary.domain;

public interface ServiceStatusListener {
	void onUploadDiaryStatusChange(Diary diary, int stage, int progress);
	void onShareDiaryStatusChange(Diary diary, String method, int status, int rating);
}
