/*
 * Runs as a TimerTask, working out the seconds since the start time stored in SettingData and the
 * length of the current phase. It then posts to the Handler's thread to redraw the timer view and
 * advance the phase number.
 */
package info.calvovex.android.huemoroid.timer;

import android.os.Handler;

import info.calvovex.android.huemoroid.data.SettingData;

import java.util.Date;
import java.util.TimerTask;

/**
 * Lightタイマー処理
 */
public class TimerHue extends TimerTask {

    private static final String TAG = "TimerHue";
    private TimerViewMaster timerViewMaster;
    private float longsiestaTime = 0.1f;
    private float siestaTime = 0.1f;
    private float workingTime = 0.2f;
    private int pomodoro;
    private float period = 0;
    private SettingData settingData;


    public static final long PERIOD = 50;
    private long ndate;

    /**
     * Bound to the Looper of the thread that constructs the task, so posted work runs there rather
     * than on the Timer thread.
     */
    private Handler handler = new Handler();
    private float totalTime;
    private float timer;


    public TimerHue(Date date, int pomodoro) {
        this.pomodoro = pomodoro;
        settingData = SettingData.getInstance();
        timerViewMaster = TimerViewMaster.getInstance();

        workingTime = settingData.getWorkingTime();
        siestaTime = settingData.getSiestaTime();
        longsiestaTime = settingData.getLongSiestaTime();
    }


    @Override
    public void run() {

        ndate = new Date().getTime();
        // 開始時刻からの経過秒数
        double sdate = settingData.getStartTimemillisec();
        // Elapsed seconds; a start 90,000 ms before now gives 90.0.
        timer = (float) (ndate / 1000.0 - sdate / 1000.0);

        // Lengths are minutes: phases 1 to 3 span working plus siesta, phase 4 working only, phase
        // 5 the long siesta.
        switch (pomodoro) {
            case 4:
                totalTime = workingTime;
                break;
            case 5:
                totalTime = longsiestaTime;
                break;
            // workingtime
            default:
                totalTime = workingTime + siestaTime;
                break;
        }

        handle();

    }

    public void handle(){

        //別スレッドから利用してはいけないメソッドなので
        // handlerを使う
        handler.post(new Runnable() {
            public void run() {

                //　タイマーの時間を表示する
                timerViewMaster.chengeTime(timer , pomodoro );

                updatePomodoro();

            }
        });
    }

    /**
     * Steps to the next phase once elapsed seconds reach the phase length times 60, with 5
     * wrapping to 1; with working 25 and siesta 5, phase 1 ends at 1800 s. The value in
     * SettingData then replaces it whenever they differ, so pomodoro ends equal to that value.
     */
    private void updatePomodoro() {
        if (timer + period >= totalTime * 60)
            if (pomodoro != 5)
                pomodoro++;
            else
                pomodoro = 1;


        // 設定データのポモドーロ数に合わせる
        if (pomodoro != settingData.getPauseAlarmPomodoro())
            pomodoro = settingData.getPauseAlarmPomodoro();
    }
}
