/*
 * First screen, where the user picks between two sensor models. Each button stores the chosen mode
 * in SensorConfig, passes the same number as the "project_name" extra and opens MainActivity.
 * Before the layout loads, the saved language is applied. If the first-run flag is missing or
 * true, a policy dialog is shown. Otherwise the app asks to turn Bluetooth on and requests the
 * location permission that matches the Android version.
 */
package com.obrorix.novablue.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obrorix.novablue.R;

import app.ble.ControllerModel;
import app.common.SensorConfig;
import app.ui.PolicyAcceptListener;
import app.ui.PolicyDeclineListener;

import java.util.Locale;

public class SelectModelActivity extends AppCompatActivity
{

	public TextView titleView;
	public Button model3152Button;
	public Button model3152pButton;
	public SharedPreferences prefs;
	/**
	 * Preferences file and key for the first-run flag; a missing key counts as a first run.
	 */
	public String prefsName = "spffile";
	public String firstRunKey = "first_running";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Runs before setContentView, so the layout and the strings read below use the chosen
		// locale.
		applyLocale();
		setContentView(R.layout.activity_selectt_mode);
		
		prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		titleView = findViewById(R.id.id_tv_select_title);

		model3152Button = findViewById(R.id.pjt3152);
		model3152pButton = findViewById(R.id.pjt3152p);

		model3152Button.setOnClickListener(v -> {
			Intent intent = new Intent(SelectModelActivity.this, MainActivity.class);

			// 传递参数给下一个页面
			intent.putExtra("project_name", 1);
			// The 3152 button uses mode 1 and the 3152P button uses 2; the singleton and the extra
			// always get the same value.
			SensorConfig.getInstance().mode = 1;
			startActivity(intent); // 跳转到下一个页面
		});

		model3152pButton.setOnClickListener(v -> {
			// 创建意图对象，指定目标页面
			Intent intent = new Intent(SelectModelActivity.this, MainActivity.class);

			// 传递参数给下一个页面
			intent.putExtra("project_name", 2);
			SensorConfig.getInstance().mode = 2;
			startActivity(intent); // 跳转到下一个页面
		});

		titleView.setText(R.string.select_model);

		// On a first run only the dialog is shown, and permissions are not requested from
		// onCreate.
		boolean firstRun = prefs == null || prefs.getBoolean(firstRunKey, true);
		if (firstRun)
		{
			// 第一次启动应用
			// 获取设备分辨率
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			AlertDialog dialog = new AlertDialog.Builder(SelectModelActivity.this).create();

			// The dialog is shown before its window content is replaced with the policy layout,
			// which is why the window is set up after show.
			dialog.show();

			dialog.setCancelable(false); // 点击其他地方不会消失，对话框不消失
			Window window = dialog.getWindow();
			if (window != null)
			{
				//dialog中内容layout
				window.setContentView(R.layout.dialog_layout);
				// 控制对话框显示的位置
				window.setGravity(Gravity.CENTER);

				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				// The height is 90% of the screen, truncated to whole pixels; a 2000-pixel-tall
				// display gives 1800. The width fills the screen.
				params.height = (int) (metrics.heightPixels * 0.9);

				TextView tv = window.findViewById(R.id.id_dialog_text);

				// Converting the parsed HTML to a String keeps only its text and drops any styling
				// or links.
				tv.setText(Html.fromHtml(this.getResources().getString(R.string.content_policy)).toString());

				Button yesBtn = window.findViewById(R.id.id_policy_yes);
				Button noBtn = window.findViewById(R.id.id_policy_no);
				yesBtn.setOnClickListener(new PolicyAcceptListener(this, dialog));
				noBtn.setOnClickListener(new PolicyDeclineListener(this, dialog));
				// The changed parameters are written back here, and only then do the width and
				// height take effect.
				dialog.getWindow().setAttributes(params);
			}
		} else
		{
			requestBluetoothPermissions();
		}

	} // onCreate() ends.

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (prefs != null)
			prefs = null;
	}

	public final void requestBluetoothPermissions()
	{
		ControllerModel model = ControllerModel.SingletonHolder.INSTANCE;

		// If Bluetooth is off, the user is asked to enable it with request code 1; the permission
		// checks below go on without waiting for that answer.
		if (!model.sender.adapter.isEnabled())
		{
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 1);
		}

		model.sender.adapter.isEnabled();

		// Below API level 29 coarse location is requested, and from 29 on fine location; both use
		// request code 100, which onRequestPermissionsResult checks.
		if (android.os.Build.VERSION.SDK_INT < 29)
		{
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
			}
		}

		if (android.os.Build.VERSION.SDK_INT >= 29)
		{
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
			}
		}
	}

	/**
	 * The permissions are asked for from this screen, so a refusal is reported here.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result, as after an interrupted request, counts as refused; only the first
		// result is checked, since each request asks for a single permission.
		if (requestCode == 100 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED))
		{
			Toast.makeText(this, R.string.permission_refused, Toast.LENGTH_SHORT).show();
		}
	}

	// 使多语言生效
	public void applyLocale()
	{
		// 获取全局语言设置
		String language = getSharedPreferences("userSettings",Context.MODE_PRIVATE).getString("language",Locale.getDefault().getLanguage());

		// 请求更新全局的Configuration
		Configuration config = getBaseContext().getResources().getConfiguration();
		// The saved "language" value comes from the "userSettings" file, with the device language
		// as the fallback. "zh", "en" and "fr" are mapped directly, and anything else falls back
		// to English, so a device set to "de" with nothing saved shows English.
		switch (language)
		{
			case "zh":
				config.locale = Locale.SIMPLIFIED_CHINESE;
				break;
			case "en":
				config.locale = Locale.ENGLISH;
				break;
			case "fr":
				config.locale = Locale.FRENCH;
				break;
			default:
				// 默认语言
				config.locale = Locale.ENGLISH;
				break;
		}
		getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Finishes the given instance, so code that only holds a reference to the activity can close
	 * it.
	 */
	public static void closeActivity(SelectModelActivity activity){
		activity.finish();
	}
}
