/*
 * Callback invoked from the submit task's onPostExecute after a score submission succeeds.
 */
package com.doodlemobile.gamecenter;

public interface ScoreSubmit$onSubmitScoreListener {

	void onScoreSubmitted();
}
