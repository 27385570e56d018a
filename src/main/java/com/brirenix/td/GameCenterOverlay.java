/*
 * A Handler singleton that queues game-center UI actions as messages and runs them in
 * handleMessage on the looper it was created on. show(Activity) builds the singleton and must run
 * before the other static methods, because they all dereference instance. show also adds two
 * hidden full-screen views over the activity. The other static entry points each post one
 * what-code: 1 launches GameCenterActivity, 2 and 3 toggle the overlay view, 5 and 6 toggle the
 * toast view, and 4 starts a score submission. Codes 7 and 8 show a dialog when CurrentUser
 * reports a prompt is due. During a submission, the static submittedScore is read by sendScore,
 * and the submitting flag holds off new submissions until doneWithProgress clears it.
 */
package com.brirenix.td;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.doodlemobile.gamecenter.GameCenterActivity;
import com.doodlemobile.gamecenter.net.RequestExecutor;
import com.doodlemobile.gamecenter.query.ResultCode;
import com.doodlemobile.gamecenter.query.SubmitScoreRequest;
import com.doodlemobile.gamecenter.model.CurrentUser;

import java.util.Date;

public final class GameCenterOverlay extends Handler {
    // 提交请求时使用的分数
	private static int submittedScore;
	
	private static GameCenterOverlay instance;
    Activity activity;
    private View overlayView, toastView;
    // 标识界面是否已显示
	private static boolean showing = false;
	/**
	 * pendingRequest is set by submitScore. submitting is true from the start of case 4 until
	 * doneWithProgress runs.
	 */
	boolean pendingRequest, submitting;
	ProgressDialog progressDialog;
	private SubmitScoreTask submitTask;
	
	private GameCenterOverlay() {
	}
	
	public static void markHidden() {
		showing = false;	
	}
	
	/**
	 * handleMessage never reads the message's arg1. Only the submittedScore field carries the
	 * score on to sendScore.
	 */
	public static void submitScore(int score) {
		instance.sendMessage(instance.obtainMessage(4, score, 0));
		instance.pendingRequest = true;
		submittedScore = score;
	}
	
	/**
	 * The instance is rebuilt only on the first call or when a different Activity is passed.
	 * Repeat calls with the same activity just set showing again. They add no second pair of views
	 * and queue no second prompt check.
	 */
	public static void show(Activity act) {
        showing = true;
		if (instance == null || instance.activity != act) {
			instance = new GameCenterOverlay();
			instance.activity = act;
			LayoutInflater inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			instance.overlayView = inflater.inflate(R.layout.featureview, null);
			instance.overlayView.setVisibility(View.INVISIBLE);
			act.addContentView(instance.overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			instance.toastView = inflater.inflate(R.layout.featureicon, null);
			instance.toastView.setVisibility(View.INVISIBLE);
			act.addContentView(instance.toastView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			// This message is only queued, so the prompt check runs after show returns, once the
			// looper reaches it.
			instance.sendEmptyMessage(7);
		}
	}
	
	public static void openGameCenter() {
		instance.sendEmptyMessage(1);
	}
	
	public static void showOverlay() {
        instance.sendEmptyMessage(2);
	}
	
	public static void showPromptOrOverlay() {
		instance.sendEmptyMessage(8);
	}
	
	public static void hideOverlay() {
		instance.sendEmptyMessage(3);
	}
	
	public static void showToast() {
		instance.sendEmptyMessage(5);
	}
	
	public static void hideToast() {
		instance.sendEmptyMessage(6);
	}
	
	/**
	 * The executor's result is reduced to three codes. Anything other than SUCCESS or
	 * NETWORK_UNAVAILABLE comes back as FAILURE.
	 */
	public final int sendScore() {
        SubmitScoreRequest req = new SubmitScoreRequest(activity.getBaseContext(), submittedScore);
        int res = RequestExecutor.execute(req);
        if (ResultCode.SUCCESS == res)
                return ResultCode.SUCCESS;
		else if (ResultCode.NETWORK_UNAVAILABLE == res)
			return ResultCode.NETWORK_UNAVAILABLE;
		else
			return ResultCode.FAILURE;
	}
	
	/**
	 * Clearing this flag lets the next message 4 start a new submission. Until it is cleared,
	 * further submit requests are ignored.
	 */
	final void doneWithProgress() {
		submitting = false;
	}
	
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: /* Open GameCenter */
            Intent overlayIntent = new Intent();
            overlayIntent.setClass(activity, GameCenterActivity.class);
                
            // Logged-in users are sent to ProfileActivity with one request code, and everyone else
            // to LeaderBoardActivity with another.
            boolean login = CurrentUser.isLoggedIn();
            if (login)
                overlayIntent.putExtra("classname", "com.doodlemobile.gamecenter.ProfileActivity");
            else
        		overlayIntent.putExtra("classname", "com.doodlemobile.gamecenter.LeaderBoardActivity");
            if (login)
                activity.startActivityForResult(overlayIntent, 100001);
            else 
            	activity.startActivityForResult(overlayIntent, 100002);
            break;
            
        case 2: /* Show overlay */
            overlayView.setVisibility(View.VISIBLE);
            break;
            
        case 3: /* Hide overlay */
            overlayView.setVisibility(View.INVISIBLE);
            break;
            
        case 4: /* Submit with a progress dialog */
            // A submit message that arrives while one is in flight is dropped. The progress dialog
            // is created on first use and reused for later submissions.
            if (submitting == false) {
                submitting = true;
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(activity.getText(R.string.submitting));
                }
                progressDialog.show();
                // A new task is built for each submission and given this overlay.
                submitTask = new SubmitScoreTask(this);
                submitTask.execute();
            }
            break;
            
        case 5: /* Show toast */
            toastView.setVisibility(View.VISIBLE);
            break;
            
        case 6: /* Hide toast */
            toastView.setVisibility(View.INVISIBLE);
            break;
            
		case 7: /* 到达提示时间则弹出对话框 */
			Date currentDate = new Date();
			// The current time is recorded before the dialog is shown, so later checks depend on
			// this new time.
			if (CurrentUser.isPromptDue(currentDate.getTime())) {
				CurrentUser.setLastPromptTime(currentDate.getTime());
				activity.showDialog(980002);
			}
			break;
			
		// Same check as case 7, but falls back to showing the overlay view when no prompt is due.
		case 8: /* 到达提示时间则弹出对话框,否则显示浮层 */
			currentDate = new Date();
			if (CurrentUser.isPromptDue(currentDate.getTime())) {
				CurrentUser.setLastPromptTime(currentDate.getTime());
				activity.showDialog(980002);
			} else {
				overlayView.setVisibility(View.VISIBLE);
			}
			break;

        default:
            break;
        }
    }
}
