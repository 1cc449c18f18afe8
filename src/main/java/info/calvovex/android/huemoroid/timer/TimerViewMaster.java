/*
 * Keeps one shared instance that holds the timer screen's views and phase lengths and draws
 * elapsed time onto them. setView must run first, since every other method uses the views or
 * context it stores. setTimer stores the phase lengths and hands them to the circle view;
 * chengeTime then shows the phase label and the remaining time as mm:ss. Start, Stop and Reset
 * drive the dot animation and the circle's transparency.
 */
package info.calvovex.android.huemoroid.timer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import info.calvovex.android.huemoroid.MyApplication;
import info.calvovex.android.huemoroid.R;
import info.calvovex.android.huemoroid.widget.TimerNewCircleView;

/**
 * hue系のタイマーのViewを制御するクラス
 */
public class TimerViewMaster {

    private static final String TAG = TimerViewMaster.class.getSimpleName();
    /**
     * インスタンス
     */
    private static TimerViewMaster instance = null;

    /**
     * コンテキスト
     */
    private Context context;

    /**
     * 最大値
     */
    private float longsiestaTime = 0.1f;
    private float siestaTime = 0.1f;
    private float overconcentrationTime = 0.1f;
    private float workingTime = 0.2f;
    private float fulltime;
    /**
     * 現在ののポモドーロ
     */
    private int pomodoro = 1;
    /**
     * 時間表示用テキストビュー
     */
    private TextView timerText;
    /**
     * 割合表示描画用ビュー
     */
    private TimerNewCircleView circleView;
    /**
     * ポモドーロ数表示用テキストビュー
     */
    private TextView pomodoroText;
    /**
     * タイマー用のアニメーションを処理するビュー
     */
    private ImageView timerAnim;
    /**
     * タイマー用のアニメーション
     */
    private AnimationDrawable animation;

    /**
     * get instance
     * @return　インスタンス
     */
    public static TimerViewMaster getInstance() {
        // Created on first call and then reused; the views it holds belong to the last Activity
        // passed to setView.
        if (instance == null) {
            instance = new TimerViewMaster();
        }
        return instance;
    }

    public void setView(Activity act) {

        circleView = (TimerNewCircleView) act.findViewById(R.id.timerNewCircleView);
        circleView.setIsTablet(MyApplication.getInstance().isTablet(act));
        timerAnim = (ImageView) act.findViewById(R.id.dotanimation);
        timerText = (TextView) act.findViewById(R.id.txt_timer);
        pomodoroText = (TextView) act.findViewById(R.id.txt_pomodoro);
        // The dot ImageView's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        animation = (AnimationDrawable) timerAnim.getBackground();
        context = act.getApplicationContext();

    }

    /**
     * タイマーの開始
     */
    public void Start() {

        animation.start();
        circleView.setSemitransparent(false);
        circleView.reset();
    }

    /**
     * タイマーのリセット
     */
    public void Reset() {
        // Stop is called only on a running animation; the display then returns to phase 1 with no
        // time elapsed.
        if (animation.isRunning()) animation.stop();
        circleView.setSemitransparent(false);
        chengeTime(0, 1);
    }

    /**
     * タイマーのストップ
     */
    public void Stop() {
        animation.stop();
        // A semitransparent circle marks the paused state; Start and Reset make it opaque again.
        circleView.setSemitransparent(true);
    }

    /**
     * タイマーセット
     */
    public void setTimer(float working, float overconcentration, float siesta,
                         float longsiesta) {
        workingTime = working;
        overconcentrationTime = overconcentration;
        siestaTime = siesta;
        longsiestaTime = longsiesta;
        // The full cycle is working plus siesta in seconds (MainActivity passes minutes times 60);
        // overconcentration is not part of it.
        fulltime = workingTime + siestaTime;
        circleView.setTime(working, overconcentration, siesta, longsiesta);
    }

    public int getPomodoro() {
        return pomodoro;
    }

    /**
     * タイマー時間をテキストに表示する(0:00形式)
     */
    public void chengeTime(float timerTime, int state) {

        circleView.changeTimer(state, timerTime);

        // ポモドーロ数が変わっていれば更新する
        if (pomodoro != state) {
            pomodoro = state;
        }

        String ptext = "";
        // Phase 5 shows the long-break label instead of a number; state 2 shows "2" followed by
        // the pomodoro string.
        if (state != 5) {
            ptext = String.valueOf(state) + context.getString(R.string.pomodoro);
        } else {
            ptext = context.getString(R.string.pomosiesta);
        }
        pomodoroText.setText(ptext);    // pomodoro表示

        // 残り時間
        float remaining = 0;

        // The remaining time is the phase length less the elapsed time, both in seconds. Phase 4
        // excludes siesta, and phase 5 uses only the long siesta.
        if (state == 4) {
            // Example: working 1500 and siesta 300 give fulltime 1800; in phase 4 with 100 s
            // elapsed this leaves 1800 - 300 - 100 = 1400.
            remaining = fulltime - siestaTime - timerTime;
        } else if (state == 5) {
            remaining = longsiestaTime - timerTime;
        } else {
            remaining = fulltime - timerTime;
        }

        int sec = 0, min = 0;

        // Overrun shows 00:00. Otherwise 1400 s gives 23 min 20 s; the int cast drops fractional
        // seconds.
        if (remaining <= 0){
            sec = 0;
            min = 0;
        }else {
            sec = ((int) remaining) % 60;
            min = ((int) remaining) / 60;
        }
        //分と秒のtext生成
        String minutes;
        String seconds;
        // Pads to two digits, as in 05:07; 100 minutes or more shows three digits.
        if (min < 10) {
            minutes = "0" + String.valueOf(min);
        } else {
            minutes = String.valueOf(min);
        }

        if (sec < 10) {
            seconds = "0" + String.valueOf(sec);
        } else {
            seconds = String.valueOf(sec);
        }
        timerText.setText(minutes + ":" + seconds);
    }

}
