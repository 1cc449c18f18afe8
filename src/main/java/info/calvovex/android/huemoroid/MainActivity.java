/*
 * Runs a work/break timer on screen and changes lamp colors through scheduled alarms. onCreate
 * starts a loader that connects to the bridge behind a progress dialog. Its result decides whether
 * huemain shows the connection and prepares the lamp-selection DB, the first-boot activity opens,
 * or a retry dialog appears. onResume rebuilds the timer from start and pause times kept in
 * SettingData, so it survives the activity going away. Start, pause and reset keep those times,
 * TimerViewMaster, the ongoing notification and the AlarmManager alarm in step. alarmSet's worker
 * thread waits for huemain before alarmstart colors lamps.
 */
package info.calvovex.android.huemoroid;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import info.calvovex.android.huemoroid.Hue.LampColorChange;
import info.calvovex.android.huemoroid.alarm.AlarmHue;
import info.calvovex.android.huemoroid.alarm.AlarmState;
import info.calvovex.android.huemoroid.data.ColorSettingDB;
import info.calvovex.android.huemoroid.data.HueData;
import info.calvovex.android.huemoroid.data.LampSerectDB;
import info.calvovex.android.huemoroid.data.SettingData;
import info.calvovex.android.huemoroid.dialog.ConectFailedDialog;
import info.calvovex.android.huemoroid.dialog.MessageProgressDialogFragment;
import info.calvovex.android.huemoroid.dialog.OkCancelDialog;
import info.calvovex.android.huemoroid.setting.AboutActivity;
import info.calvovex.android.huemoroid.setting.TimerSettingsActivity;
import info.calvovex.android.huemoroid.timer.TimerHue;
import info.calvovex.android.huemoroid.timer.TimerViewMaster;
import info.calvovex.android.huemoroid.util.StringData;
import info.calvovex.android.huemoroid.widget.Dialog3ButtonListener;
import info.calvovex.android.huemoroid.widget.RainbowLineView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks, LoaderManager.LoaderCallbacks<String> {
	
	

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;


	//ハンドラ
	private Handler handler;

	/**
	 * Used both as the log tag and as the fragment tag for every dialog shown here.
	 */
	public static final String TAG = "huemoroid";
	
	public static final int NOTIFICATION_ID = 2;
	/**
	 * Three hours in milliseconds (3 × 3600 × 1000 = 10,800,000); onResume resets a timer paused
	 * at least this long.
	 */
	public static final long TIMERRESETTIME = 3 * 60 * 60 * 1000;

	//リクエストコード１ 最初のActivity
	public static final int FIRSTBOOTACTIVITY = 1;
	//リクエストコード９９９ なんかのActivity
	public static final int ACTIVITY = 999;

	private Context context;
	private MainActivity activity;
	public static String appname;
	
	private TimerViewMaster timerViewMaster;
	/**
	 * True while the timer runs; saved to SettingData on each button press and again in onPause
	 * and onStop.
	 */
	public boolean onstart = false;
	private MessageProgressDialogFragment progress = null;
	private SettingData settingdata;
	private ColorSettingDB colorSettingDB;

	//ナビゲーションドロワーで何か選ばれたかのフラッグ
	private boolean naviflag = false;
	//huemain()が終わったときのフラグ
	private volatile boolean ishuemainActive = false;
	
	//自分で指定しているタイマー関連
	private long pauseTime;
	/**
	 * Pomodoro count handed to TimerHue and saved with alarms; timerReset sets it back to 1.
	 */
	private int pomodoro;
	private Calendar calendar;
	private Date date;
	private Timer timer;
	
	//アラーム関連;
	private Intent alarm;
	/**
	 * Broadcast to AlarmHue with request code 4; the same PendingIntent is used by am.set and
	 * am.cancel, so a cancel matches the alarm that was set.
	 */
	private PendingIntent palarm;
	private AlarmManager am;

	
	//ライトの色変更と接続情報
	private LampColorChange colorChange;
	/**
	 * Supplies the IP and MAC that huemain shows.
	 */
	private HueData hud;

	//通知。ステータスバーのあれ
	private NotificationCompat.Builder b;
	//通知。ステータスバーのあれのマネージャ
	private NotificationManager manager;

	//アラーム時刻のログ出力用のSimpleDateFormat
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 E曜日",
			Locale.JAPAN);

	private MyApplication myapp;

	private LampSerectDB lampSerectDB;

	/**
	 * Filled by searchActionBarContainer; it stays null when the platform container id is not
	 * found, and addRainbowBar then changes nothing.
	 */
	ChildView actionBarContainer = null;
	
	private ImageView bt_start;
	private ImageView bt_reset;

	/**
	 * Connection-failed dialog, kept so onPause can dismiss it.
	 */
	private ConectFailedDialog nd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies when the window is built.
		setTheme(R.style.MainActivityTheme);
		super.onCreate(savedInstanceState);
		
		appname = getString(R.string.app_name);
		context = this;
		activity = this;
		handler = new Handler();
		
		Bundle args = new Bundle();
		// A non-null args bundle is what makes onCreateLoader build the connection loader.
		args.putString("appname", StringData.connectString(getApplicationContext()));

		alarm = new Intent(getApplicationContext(), AlarmHue.class);
		palarm = PendingIntent.getBroadcast(getApplicationContext(), 4, alarm,
				0);
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		colorSettingDB = new ColorSettingDB(getApplicationContext());
		colorSettingDB.createFirstRecoad(getString(R.string.app_name),
				getResources());
		
		myapp = (MyApplication)getApplication();
		
		settingdata = SettingData.getInstance(getApplicationContext());

		hud = new HueData(getApplicationContext());

		LampColorChange.setMyApplication(myapp);
		
		// addRainbowBar reads resources through context, so it must run after context is assigned
		// above.
		addRainbowBar();
		
		setContentView(R.layout.activity_main);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);


		// DrawerLayoutのセットアップ設定。MainXMLの方のIDから
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		
		// Loader id 0 is the same id the retry button restarts.
		getSupportLoaderManager().initLoader(0, args, this);
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {		
		super.onWindowFocusChanged(hasFocus);
	}

	//設定値等の変更はonResume()でする
	@Override
	protected void onResume() {
		super.onResume();

		
		// Views and their listeners are set up again on every resume.
		bt_start = (ImageView) findViewById(R.id.img_timer_buton);
	    bt_reset = (ImageView) findViewById(R.id.img_reset);

		settingdata = SettingData.getInstance(getApplicationContext());

		//アラーム関数用
		calendar = Calendar.getInstance();

		//タイマーの始動状態を確認
		onstart = settingdata.getTimeStarted();

		timerViewMaster = TimerViewMaster.getInstance();

		// Any pending alarm is cancelled before state is restored; timerStart schedules a fresh
		// one if the timer runs.
		alarmCancel();
		
		timerViewMaster.setView(activity);
		// Stored minutes become seconds, e.g. 25 minutes of work gives 1500.
		timerViewMaster.setTimer(settingdata.getWorkingTime() * 60,
				settingdata.getOverconcentrationTime() * 60, settingdata.getSiestaTime() * 60, settingdata.getLongSiestaTime() * 60);

		// The builder is made here so timerStart can post the notification.
		b = setNotification();
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		//初回起動時は初期化
		if (settingdata.firstboot() == true) {
			timerReset();
		} else {
			//ポーズを押した時の時刻を取得
			pauseTime = settingdata.getPauseTimemillisec();
			//ポーズを押した時のポモドーロ数を取得
			pomodoro = settingdata.getPausePomodoro();
			//startボタンを押した時の時刻を取得
			long d = settingdata.getStartTimemillisec();
			// A nonzero pause time means the timer was paused and not yet restarted.
			if (pauseTime != 0) {
				long nowdate = new Date().getTime();
				//現在時刻からポーズを押した時刻を引き算
				long pause = nowdate - pauseTime;
				
				//もしポーズの時間が3h以上継続していたのならリセット
				if (pause >= TIMERRESETTIME) {
					timerReset();
				} else {
					//ポーズ時刻とpomodoroからタイマーを設定
					d = d + pause;
					// Elapsed running seconds: started 10:00, paused 10:10, resumed view at 10:15
					// gives pause = 5 min, d = 10:05, f = 600 s, the ten minutes run before the
					// pause.
					float f = (float) ((double) nowdate / 1000 - (double) d / 1000);
					// The view is shown frozen at that time; it only runs again when start is
					// pressed.
					timerViewMaster.Stop();
					timerViewMaster.chengeTime(f, pomodoro);
				}
			} else {
				// Running and not paused: timerStart keeps the stored nonzero start time, so
				// elapsed time continues across the activity being gone.
				if(onstart == true){
					bt_start.setImageResource(R.drawable.btn_2);
					
					timerStart();
				}else{
					timerReset();
				}
			}
		}
		
		bt_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ImageView _v = (ImageView)v;
				
				// btn_2 is the image while running and btn_1 while stopped.
				if(onstart == true){
					_v.setImageResource(R.drawable.btn_1);
					timerPause();
					onstart = false;
			    	settingdata.setTimerStarted(onstart);
				}else{
					_v.setImageResource(R.drawable.btn_2);
					timerStart();
					onstart = true;
			    	settingdata.setTimerStarted(onstart);
				}
			}
		});
		
		bt_reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Reset only happens on OK; cancel leaves the timer as it is.
				OkCancelDialog dialog = OkCancelDialog.getInstace(context);
				dialog.setTitle(getString(R.string.resetdialog_title));
				dialog.setMessage(getString(R.string.resetdialog_message));
				dialog.setOnClickListener(new OkCancelDialog.onClickListener() {
					
					@Override
					public void onClickOk() {
						timerReset();
					}

					@Override
					public void onClickCancel() {

					}
				});
				dialog.show(getSupportFragmentManager(), TAG);
			}
		});
	}


	@Override
	protected void onPause() {
		super.onPause();
		// The Timer is cancelled below while the activity is hidden; the alarm stays set until
		// onResume cancels it.
		settingdata.setTimerStarted(onstart);
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		// isAdded limits the dismiss to a dialog that is showing; state loss is allowed as state
		// may already be saved.
		if(nd != null && nd.isAdded()){
			nd.dismissAllowingStateLoss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		settingdata.setTimerStarted(onstart);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The ongoing notification was posted by timerStart, so it is removed only if the timer
		// was running.
		if(onstart){
			manager.cancel(NOTIFICATION_ID);
		}
	}

	//戻るキーでドロワーが開いていれば閉じる
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			if (mNavigationDrawerFragment.isDrawerOpen()) {
				mNavigationDrawerFragment.closeDrawer();
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	// 以下、NavigationDrawer(左からニュッと縦に出てくるやつ)で選択されたカス
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		
		switch(position + 1){
		
		// position is zero-based, so drawer items 1 to 3 open these activities and item 0 opens
		// none.
		case 2:
			//タイマー設定画面へ
			startActivityForResult(new Intent(this, TimerSettingsActivity.class), ACTIVITY);
			break;
		case 3:
			startActivityForResult(new Intent(this,
					HuemoroidFirstBootActivity.class), FIRSTBOOTACTIVITY);
			break;
		case 4:
			//アバウト画面へ
			startActivityForResult(new Intent(this, AboutActivity.class), ACTIVITY);
			break;
		
		}
		// 最初の一回だけフラグメントを設定する
		if(!naviflag){
			// The placeholder fragment is attached on the first selection only; later selections
			// leave the container as it is.
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager
					.beginTransaction()
					.replace(R.id.container,
							PlaceholderFragment.newInstance(position + 1))
					.commit();
			
			naviflag = true;
		}
		
	}

	public void onSectionAttached(int number) {

		switch (number) {
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		}
	}


	/* ここからこの作ったアプリに関わる機能 */

	//接続情報を表示し、ランプ選択のDBを用意する
	private void huemain() {
		//ライトと繋がったことを表すフラグ
		ishuemainActive = true;
		// ishuemainActive, set just above, releases any alarmSet thread spinning on it.
		TextView ipaddress = (TextView) findViewById(R.id.pushlink_ip);
		TextView macaddress = (TextView) findViewById(R.id.pushlink_mac);

		ipaddress.setText(hud.getConnectingIp());
		macaddress.setText(hud.getConnectingMac());

		//ランプ選択のDBを作成または更新する
		lampSerectDB = new LampSerectDB(getApplicationContext());
		
		// An empty table is created from scratch; otherwise the existing rows are updated.
		if(lampSerectDB.count() < 1){
			lampSerectDB.createDb();
		}else{
			lampSerectDB.updateDb();
		}
	}

	//スタートボタンを押した動作
	private void timerStart() {

		// Stored start time of the running cycle; 0 after a reset.
		long d = settingdata.getStartTimemillisec();

		//ポーズボタンを押した時の時間を取得
		pauseTime = settingdata.getPauseTimemillisec();
		// Resuming after a pause shifts the start forward by the pause length, e.g. start 10:00,
		// paused 10:10, resumed 10:15 gives start 10:05. Clearing the pause time keeps a later
		// start from shifting again.
		if (pauseTime != 0) {
			long nowdate = new Date().getTime();
			long pause = nowdate - pauseTime;
			//アラームの時間をポーズボタンを押した時の分だけずらす
			d = d + pause;
			settingdata.setStartTimemillisec(d);

			pauseTime = 0;
			settingdata.setPauseTimemillisec(pauseTime);
		} else {
			//スタート時の時間を設定
			if (d <= 0) {
				//リセットボタンを押した後などはこうなる
				d = new Date().getTime();
				settingdata.setStartTimemillisec(d);

				// A fresh start always begins in the WORKING state, so the first alarm sets the
				// working color.
				if (settingdata.getAlarmState() != AlarmState.WORKING) {
					settingdata.setAlarmState(AlarmState.WORKING);
				}
			}
		}

		//日時を指定して、部屋の色を変える
		alarmSet(d);

		// Picks up the pomodoro count timerPause saved.
		pomodoro = settingdata.getPausePomodoro();
		//日時を設定という決まり文句
		calendar.setTimeInMillis(d);
		date = calendar.getTime();
		// A new Timer on each start; onPause, timerPause and timerReset cancel it.
		timer = new Timer();
		TimerTask timertask = new TimerHue(date, pomodoro);

		//0.05秒（50ミリ秒）ごとに実行
		timer.scheduleAtFixedRate(timertask, date, TimerHue.PERIOD);

		//ビューを再開
		timerViewMaster.Start();

		// The ongoing notification marks a running timer; pause, reset and onDestroy remove it.
		if (manager != null) {
			manager.notify(NOTIFICATION_ID, b.build());
		}

	}

	//ポーズボタンを押した動作
	private void timerPause() {

		// Saves the pause time and pomodoro count that timerStart and onResume use to shift the
		// start time by the pause length.
		timer.cancel();

		timerViewMaster.Stop();			

		//ポーズボタンを押した時の時間を格納
		settingdata.setPauseTimemillisec(new Date().getTime());
		//ポーズボタンを押した時のポモドーロ数を格納
		settingdata.setPausePomodoro(timerViewMaster.getPomodoro());

		//通知を消す
		manager.cancel(NOTIFICATION_ID);

		//アラームの取り消し
		alarmCancel();

	}

	private void timerReset() {

		// The button image and notification are reset only when a Timer exists and was running.
		if (timer != null) {
			timer.cancel();
			timer = null;
			if (onstart) {
				bt_start.setImageResource(R.drawable.btn_1);
				onstart = false;
				manager.cancel(NOTIFICATION_ID);
			}
		}

		// Zero means "not set": timerStart treats a zero start as a fresh start, and onResume
		// treats a zero pause as not paused.
		settingdata.setPauseTimemillisec(0);
		settingdata.setStartTimemillisec(0);
		settingdata.setStartAlarmTimemillisec(0);
		pomodoro = 1;
		settingdata.setPausePomodoro(pomodoro);
		settingdata.setPauseAlarmPomodoro(pomodoro);

		timerViewMaster.Reset();
		
		onstart = false;
		settingdata.setTimerStarted(onstart);
		settingdata.resetTime();
		alarmCancel();
	}

	//ライトの色を変え、次のアラームの日時を決めてセットする
	public void alarmstart(long d) {

		// The alarm state is read through this no-arg instance, while durations come from the
		// settingdata field.
		SettingData settingData = SettingData.getInstance();

		// Offsets in milliseconds added to d by state: with 25 minutes of work and 5 of
		// overconcentration, w = 20 × 60000 = 1,200,000 and o = 1,500,000. s uses the total time.
		long w = (long) ((settingdata.getWorkingTime() - settingdata.getOverconcentrationTime()) 
				* 60 * 1000);
		long o = (long) (settingdata.getWorkingTime() * 60 * 1000);
		long s = (long) (settingdata.getTotalTime() * 60 * 1000);
		Log.v(TAG, "w : " + w + " o : " + o + " s : " + s);

		colorChange = new LampColorChange(getApplicationContext());

		// The unshifted d and the pomodoro count are stored before d is advanced to the next alarm
		// time.
		settingdata.setStartAlarmTimemillisec(d);
		settingdata.setPauseAlarmPomodoro(pomodoro);

		//アラームのステートごとに色と次の時刻を決める
		switch (settingData.getAlarmState()) {

		case AlarmState.WORKING:
			colorChange.workingColor(getApplicationContext());
			d += w;

			break;

		case AlarmState.OVERCONCENTRATION:
			colorChange.overconcentrationColor(getApplicationContext());
			d += o;

			break;

		case AlarmState.SIESTA:
			colorChange.siestaColor(getApplicationContext());
			d += s;

			break;

		case AlarmState.LONGSIESTA:
			colorChange.longsiestaColor(getApplicationContext());

			//長い休憩時間のミリ秒形式
			d += (long) (settingdata.getLongSiestaTime() * 60.0 * 1000.0);

			break;

		// An unknown state still sets the alarm, at the unchanged time d. The toast goes to the UI
		// thread, as alarmSet runs this method on a worker thread.
		default:
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "huemoroid: エラー\n アラームを再設定してください", Toast.LENGTH_LONG).show();
				}
			});

			break;

		}

		//日時をカレンダーに突っ込む
		Log.v(TAG, "alarmstate " + settingData.getAlarmState());
		// Its own calendar: timerStart reads the shared one on the UI thread meanwhile.
		Calendar calendar = Calendar.getInstance();
		// d now holds the next alarm time, or the unchanged time for an unknown state.
		calendar.setTimeInMillis(d);
		// sdf is switched between a date pattern and a time pattern so both parts are logged; the
		// time pattern is left in place.
		sdf.applyPattern("yyyy年MM月dd日 E曜日");
		Log.v(TAG, "alarm" + sdf.format(calendar.getTime()));
		sdf.applyPattern("a hh:mm:ss SSS");
		Log.v(TAG, "alarm" + sdf.format(calendar.getTime()));

		//アラームをセットする
		am.set(AlarmManager.RTC_WAKEUP, d, palarm);

	}

	//上のカスに対して、日時を指定する
	public void alarmSet(long d) {

		// d reaches the thread through myapp, so a second alarmSet before the thread reads it
		// changes which time is used.
		myapp.setd(d);

		// Each call starts its own thread, which calls alarmstart once.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Busy-waits with no sleep until huemain() on the UI thread sets ishuemainActive.
				while (!ishuemainActive)
					;
				alarmstart(myapp.getd());
			}
		});
		thread.start();

	}

	//アラームキャンセル
	public void alarmCancel() {
		// Cancels by the same PendingIntent that alarmstart sets, which removes that alarm.
		am.cancel(palarm);
	}

	//通知。ステータスバーのあれ
	private NotificationCompat.Builder setNotification() {

		Intent intent = new Intent(getApplicationContext(), MainActivity.class);

		// Tapping the notification opens MainActivity.
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
				intent, 0);

		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);

		NotificationCompat.Builder b = new NotificationCompat.Builder(
				getApplicationContext());

		b.setContentIntent(pi);

		b.setTicker(getString(R.string.notification_text));

		b.setSmallIcon(R.drawable.notification_small_icon);

		b.setLargeIcon(largeIcon);

		b.setContentTitle(getString(R.string.app_name));

		b.setContentText(getString(R.string.notification_text));

		// Ongoing, so it can't be swiped away; it is removed only through manager.cancel with
		// NOTIFICATION_ID.
		b.setOngoing(true);

		b.setWhen(0);

		return b;

	}

	/* ここからローダーのコールバック */

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {

		AsyncBridgeConnection async = null;

		// With null args no loader is built and null is returned.
		if (args != null) {
			// Both steps are posted to the handler, so any earlier dialog is dismissed before the
			// new one is shown.
			progressStop();

			handler.post(new Runnable() {
				public void run() {

					progress = MessageProgressDialogFragment.newInstance();
					progress.setMessage(getString(R.string.progress_Message_Bridgecon));
					progress.show(getSupportFragmentManager(),
							TAG);
				}
			});

			// This local appname hides the static field of the same name.
			String appname = args.getString("appname");
			async = new AsyncBridgeConnection(this, appname);

		}
		
		return async;
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String result) {

		//Connected, not first time connection.
		if (result.equals("success")) {
			
			// Only "success" runs huemain, which sets ishuemainActive for waiting alarm threads.
			progressStop();

			//色々処理
			huemain();
			
		} else if (result.equals("firstboot")) {

			//初回接続
			Intent intent = new Intent(this, HuemoroidFirstBootActivity.class);
			// The progress dialog stays up here; onActivityResult dismisses it when the first-boot
			// activity returns.
			intent.putExtra(HuemoroidFirstBootActivity.FROM, HuemoroidFirstBootActivity.FIRSTBOOT);
			startActivityForResult(intent, FIRSTBOOTACTIVITY);

			//Connected, already connected IP
		} else if (result.equals("connected")) {

			progressStop();
			
		} else {
			// Any other result counts as a failed connection.
			progressStop();

			handler.post(new Runnable() {
				public void run() {
					
					nd = new ConectFailedDialog();
					// Positive retries loader 0 with a changed name, neutral opens setup, negative
					// closes the activity.
					nd.setDialog3Listener(new Dialog3ButtonListener(){

						@Override
						public void onPositiveClick() {

							progress = MessageProgressDialogFragment.newInstance();
							progress.setMessage(getString(R.string.progress_Message_Bridgecon));
							progress.show(getSupportFragmentManager(), TAG);
							
							Bundle args = new Bundle();
							// Built from the static appname field (the app name string), not from
							// the StringData value used in onCreate.
							args.putString("appname", appname + "00001");
							getSupportLoaderManager().restartLoader(0, args, activity);
						}

						@Override
						public void onNeutralClick() {

							Intent intent = new Intent(context, HuemoroidFirstBootActivity.class);
							startActivityForResult(intent, FIRSTBOOTACTIVITY);
						}

						@Override
						public void onNegativeClick() {
							
							finish();
						}
					});
					nd.show(getSupportFragmentManager(), TAG);
				}
			});
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}

	/* startActivityForResult()で帰ってきた値を処理する */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// RESULT_OK continues as a successful connection, RESULT_FINISHED closes the app, and any
		// other code only dismisses the progress dialog.
		if (requestCode == FIRSTBOOTACTIVITY) {

			if (resultCode == RESULT_OK) {

				progressStop();
				//色々処理
				huemain();

			} else if (resultCode == HuemoroidFirstBootActivity.RESULT_FINISHED) {
				progressStop();
				finish();
			} else {

				progressStop();
			}

		}
		// After any returned activity the drawer selection goes back to the first item.
		mNavigationDrawerFragment.changeCurrentSelectedPosition(0);
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void progressStop(){
		// Posted so the dismiss runs on the UI thread after queued dialog work; state loss is
		// allowed as this may run after state is saved.
		handler.post(new Runnable() { 
			@Override 
			public void run() {
				if(progress != null){
					progress.dismissAllowingStateLoss();
					progress = null;
				}
			} 
		});
	}
	
	private void addRainbowBar(){
		
    	// Decodes only the bounds to learn the line image's height in pixels without loading the
    	// bitmap.
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	BitmapFactory.decodeResource(context.getResources(), R.drawable.line, options);
    	final int h = options.outHeight;
    	
		// First child of the decor view, searched for the action bar container.
		ViewGroup v = (ViewGroup) ((ViewGroup) getWindow().getDecorView())
				.getChildAt(0);

		searchActionBarContainer(v);
		
		if(actionBarContainer != null){

			ViewGroup v1 = actionBarContainer.view;
			
			RainbowLineView llv = new RainbowLineView(getApplicationContext());
			llv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			//子ビューが既に親を持っている例外を防ぐため、一度外してから追加し直す
			View childView0 = v1.getChildAt(0);
			View childView1 = v1.getChildAt(1);
			v1.removeAllViews();
			
			if(childView0 != null){
				// Top padding of h makes room above the bar's children for the rainbow line, which
				// is added last.
				childView0.setPadding(0, h, 0, 0);
				v1.addView(childView0);
			}
			
			if(childView1 != null){
				v1.addView(childView1);
				childView1.setPadding(0, h, 0, 0);
			}
			v1.addView(llv);
			
			// The container is put back at the position it held; index defaults to 0 when the
			// search loop does not find it.
			ViewGroup parent = (ViewGroup)v1.getParent();
			parent.removeViewAt(actionBarContainer.index);
			parent.addView(v1, actionBarContainer.index);
		}
	}
	
	private void searchActionBarContainer(ViewGroup v){
		
		// The search runs only while no container has been found.
		if(actionBarContainer == null){
			// Looks up the platform id by name; if the id or view is missing, actionBarContainer
			// stays null.
			int resid = Resources.getSystem().
					getIdentifier("action_bar_container", "id", "android");
			
			ViewGroup view = (ViewGroup)v.findViewById(resid);
			
			if(view != null){
				
				actionBarContainer = new ChildView();
				actionBarContainer.view = view;
				
				ViewGroup parent = (ViewGroup)view.getParent();
				int childcount = parent.getChildCount();
				for(int i = 0; i < childcount; i++){
					
					ViewGroup v1;
					// Children that are not ViewGroups can't be the container and are skipped.
					try{
						v1 = (ViewGroup)parent.getChildAt(i);
					}catch(ClassCastException e){
						continue;
					}
					
					if(v1.equals(actionBarContainer.view)){
						actionBarContainer.index = i;
						break;
					}
				}
			}
		}
	}

	/**
	 * The action bar container and its position in its parent.
	 */
	class ChildView{
		ViewGroup view;
		int index;
	}
	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();

			//ここでナンバリングしてる
			Bundle args = new Bundle();
			// Read back in onAttach and passed to onSectionAttached.
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			//ここで設定したフレグメントのレイアウトをセット
			View rootView = inflater.inflate(R.layout.fragment_main_new,
					container, false);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((MainActivity) activity)
					.onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}
}
