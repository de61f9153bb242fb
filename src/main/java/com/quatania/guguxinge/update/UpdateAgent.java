package com.quatania.guguxinge.update;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.log.L;
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.utils.DownloadUtil;

import java.io.File;

/**
 * One update check: UpdateChecker fetches the version data from getUrl() and hands it to parse();
 * checkFinish() then runs on the main thread and offers the update when the parsed info says so.
 */
public class UpdateAgent {

	private static final String TAG = UpdateAgent.class.getName();

	/**
	 * Turns the server's version data into an UpdateInfo. Called off the main thread.
	 */
	public interface InfoParser {
		UpdateInfo parse(String source) throws Exception;
	}

	private final FragmentActivity activity;
	private final String url;
	private final InfoParser parser;

	private UpdateInfo info;
	private UpdateError error;

	UpdateAgent(FragmentActivity activity, String url, InfoParser parser) {
		this.activity = activity;
		this.url = url;
		this.parser = parser;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Parses the version data with the caller's parser; a parser failure records error 2001.
	 */
	public void parse(String source) {
		try {
			info = parser.parse(source);
		} catch (Exception e) {
			L.e(TAG, "update info parse failed", e);
			setError(new UpdateError(UpdateError.CHECK_PARSE));
		}
	}

	public void setError(UpdateError error) {
		this.error = error;
	}

	/**
	 * Main thread, after the check: shows the update dialog when there is an update.
	 */
	public void checkFinish() {
		if (error != null) {
			L.e(TAG, "update check failed: " + error.code + " " + error.getMessage());
			return;
		}
		if (info == null || !info.hasUpdate) {
			if (UpdateManager.isDebuggable()) {
				L.d(TAG, "no update");
			}
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		final UpdateDialogFragment dialog = new UpdateDialogFragment()
				.setTitle("发现新版本 " + (info.versionName == null ? "" : info.versionName))
				.setContent(info.updateContent)
				.setisForce(info.isForce)
				.setsubmitMsg("立即更新")
				.setOnConfirmListener(new UpdateDialogFragment.OnConfirmListener() {
					@Override
					public void onConfirm(CBSDialogFragment dialogFragment, UpdateAgent agent) {
						dialogFragment.dismiss();
						agent.download((UpdateDialogFragment) dialogFragment);
					}
				});
		dialog.setAgent(this);
		if (activity.getSupportFragmentManager().isStateSaved()) {
			// The activity is stopped under another screen (the welcome page at start): the dialog
			// shows when it comes back.
			activity.getSupportFragmentManager().beginTransaction().add(dialog, "update").commitAllowingStateLoss();
		} else {
			dialog.show(activity.getSupportFragmentManager(), "update");
		}
	}

	/**
	 * Downloads the package into the app's download folder and opens the installer. A forced update
	 * that fails to download shows the dialog again.
	 */
	void download(final UpdateDialogFragment dialog) {
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载更新");
		progressDialog.setMax(100);
		progressDialog.setCancelable(!info.isForce);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = new File(activity.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
		}
		DownloadUtil.getInstance().startDownload(activity, info.url, dir.getAbsolutePath(),
				"update_" + info.versionCode + ".apk", new DownloadUtil.SimpleDownloadListener() {
					@Override
					public void onProgress(String taskId, int percent, long current, long total) {
						progressDialog.setProgress(percent);
					}

					@Override
					public void onSuccess(String taskId, String filePath) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						install(new File(filePath));
					}

					@Override
					public void onError(String taskId, String errorMessage) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						setError(new UpdateError(UpdateError.DOWNLOAD_FAILED));
						Toast.show(error.getMessage());
						if (info.isForce && !activity.isFinishing()
								&& !activity.getSupportFragmentManager().isStateSaved()) {
							dialog.show(activity.getSupportFragmentManager().beginTransaction(), "update");
						}
					}
				});
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", apk);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apk);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
