/*
 * Sends GET and POST requests through xUtils to one fixed server endpoint, appending the caller's
 * interface string to a base query and adding key-value pairs as query or body parameters. Only a
 * successful response body reaches the caller's HttpCallBack; errors and cancellations are logged
 * and shown as toasts instead. Overloads that take a Context also show one shared progress dialog
 * before sending and close it when xUtils reports the request finished. Single-file uploads wrap
 * the path in a list and reuse the multi-file methods.
 */
package com.my.true8.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.my.true8.view.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpWrapper {

	/**
	 * One dialog shared by every request, null when none is showing; two overlapping requests
	 * share it and whichever finishes first closes it.
	 */
	protected static CustomProgressDialog dialog;

	/**
	 * Creates a dialog only when none is open and a Context is given, so repeated calls while a
	 * request is pending do not stack dialogs.
	 */
	public static void showDialog(Context context, String message) {
		if (dialog == null) {
			if (context != null) {
				dialog = CustomProgressDialog.createDialog(context);
				dialog.show();
			}
		}
	}

	public static void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field lets the next showDialog build a fresh dialog.
			dialog = null;
		}
	}

	/**
	 * Callers get no call at all when a request fails or is cancelled.
	 */
	public interface HttpCallBack {
		public void onSuccess(String result);
	}

	public static void getData(String interfaceName, HttpCallBack callBack) {
		getData(interfaceName, null, callBack);
	}

	/**
	 * interfaceName is appended verbatim after the base query, so it must bring its own leading
	 * separator; for example "&a=list" lands right after os=1. Parameters go into the GET query,
	 * and a null list sends only the base URL.
	 */
	public static void getData(String interfaceName, List<KeyValue> parameters, final HttpCallBack callBack) {
		RequestParams params = new RequestParams("http://www.app.example/client.php?m=client&os=1" + interfaceName);
		if (parameters != null) {
			for (KeyValue data : parameters) {
				params.addParameter(data.key, data.value);
			}
		}
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				callBack.onSuccess(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showErrorMsg(ex);
			}

			@Override
			public void onCancelled(CancelledException cex) {
				Log.e("error", "cancelled");
				Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
				Log.e("error", "onFinished");
			}

		});
	}

	public static void getData(Context context, String interfaceName, HttpCallBack callBack) {
		getData(context, interfaceName, null, callBack);
	}

	/**
	 * With a null Context no dialog appears and the dismiss in onFinished does nothing.
	 */
	public static void getData(Context context, String interfaceName, List<KeyValue> parameters,
			final HttpCallBack callBack) {
		RequestParams params = new RequestParams("http://www.app.example/client.php?m=client&os=1" + interfaceName);
		if (parameters != null) {
			for (KeyValue data : parameters) {
				params.addParameter(data.key, data.value);
			}
		}
		showDialog(context, "");
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				callBack.onSuccess(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showErrorMsg(ex);
			}

			@Override
			public void onCancelled(CancelledException cex) {
				Log.e("error", "cancelled");
				Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
				// onFinished runs after success, error or cancel, so the dialog closes on every
				// outcome.
				Log.e("error", "onFinished");
				dismissDialog();
			}

		});
	}

	/**
	 * Parameters go into the body with no content type, and multipart is forced even though no
	 * files are attached.
	 */
	public static void postData(String interfaceName, List<KeyValue> parameters, final HttpCallBack callBack) {
		RequestParams params = new RequestParams("http://www.app.example/client.php?m=client&os=1" + interfaceName);
		if (parameters != null) {
			for (KeyValue data : parameters) {
				params.addBodyParameter(data.key, data.value, null);
			}
		}
		params.setMultipart(true);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				callBack.onSuccess(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showErrorMsg(ex);

			}

			@Override
			public void onCancelled(CancelledException cex) {
				Log.e("error", "cancelled");
				Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();

			}

			@Override
			public void onFinished() {
				Log.e("error", "onFinished");
			}
		});
	}

	public static void postFile(String interfaceName, List<KeyValue> parameters, String file, HttpCallBack callBack) {
		List<String> files = new ArrayList<String>();
		files.add(file);
		postFiles(interfaceName, parameters, files, callBack);
	}

	/**
	 * Each file becomes a body part keyed by its own path, so /sdcard/a.jpg is sent under the key
	 * /sdcard/a.jpg; a null list uploads only the parameters.
	 */
	public static void postFiles(String interfaceName, List<KeyValue> parameters, List<String> files,
			final HttpCallBack callBack) {
		RequestParams params = new RequestParams("http://www.app.example/client.php?m=client&os=1" + interfaceName);
		if (parameters != null) {
			for (KeyValue data : parameters) {
				params.addBodyParameter(data.key, data.value, null);
			}

		}
		if (files != null) {
			for (String filePath : files) {
				params.addBodyParameter(filePath, new File(filePath), null);
			}
		}

		params.setMultipart(true);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				callBack.onSuccess(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showErrorMsg(ex);

			}

			@Override
			public void onCancelled(CancelledException cex) {
				Log.e("error", "cancelled");
				Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();

			}

			@Override
			public void onFinished() {
				Log.e("error", "onFinished");
			}
		});
	}

	/**
	 * Unlike the Context-free postData, this one does not switch on multipart, and it logs the
	 * request and the response body under debug tags.
	 */
	public static void postData(Context context, String interfaceName, List<KeyValue> parameters,
			final HttpCallBack callBack) {
		RequestParams params = new RequestParams("http://www.app.example/client.php?m=client&os=1" + interfaceName);
		if (parameters != null) {
			for (KeyValue data : parameters) {
				params.addBodyParameter(data.key, data.value, null);
			}
		}
		Log.d("http_req", params.toString());
		showDialog(context, "");
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.d("http_res", result);
				callBack.onSuccess(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showErrorMsg(ex);

			}

			@Override
			public void onCancelled(CancelledException cex) {
				Log.e("error", "cancelled");
				Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();

			}

			@Override
			public void onFinished() {
				Log.e("error", "onFinished");
				dismissDialog();
			}
		});
	}

	/**
	 * An error with a null message is dropped with nothing logged or shown; the toast uses the
	 * xUtils application context, so no Activity is needed.
	 */
	private static void showErrorMsg(Throwable ex) {
		if (ex.getMessage() != null) {
			Log.e("error", ex.getMessage());
			Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public static void postFile(Context context, String interfaceName, List<KeyValue> parameters, String file,
			HttpCallBack callBack) {
		List<String> files = new ArrayList<String>();
		files.add(file);
		postFiles(context, interfaceName, parameters, files, callBack);
	}

	/**
	 * The dialog appears only after every body part has been added.
	 */
	public static void postFiles(Context context, String interfaceName, List<KeyValue> parameters, List<String> files,
			final HttpCallBack callBack) {
		RequestParams params = new RequestParams("http://www.app.example/client.php?m=client&os=1" + interfaceName);
		if (parameters != null) {
			for (KeyValue data : parameters) {
				params.addBodyParameter(data.key, data.value, null);
			}
		}
		if (files != null) {
			for (String filePath : files) {
				params.addBodyParameter(filePath, new File(filePath), null);
			}
		}

		params.setMultipart(true);
		showDialog(context, "");
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				callBack.onSuccess(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showErrorMsg(ex);

			}

			@Override
			public void onCancelled(CancelledException cex) {
				Log.e("error", "cancelled");
				Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();

			}

			@Override
			public void onFinished() {
				Log.e("error", "onFinished");
				dismissDialog();
			}
		});
	}
}
