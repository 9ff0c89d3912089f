/*
 * Measures network speed when the screen opens and moves an on-screen pointer to each result.
 * `startSpeedTest` starts a `NetSpeedMonitor` test and posts a runnable that ticks about once a
 * second. On each of the first 15 ticks it takes a sample, keeps successful ones and shows each
 * through `showSpeed`. On the 16th tick it shows the integer mean of the kept samples and cancels
 * the test. The `running` flag selects which branch of `showSpeed` renders: per-sample output
 * while false, the final result with viewing hints while true.
 */
package com.braderio.t9ikandian.component.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.activity.base.BaseActivity;
import com.braderio.t9ikandian.component.utils.percent.ProportionRelativeLayout;
import com.braderio.t9ikandian.component.view.FitTextView;
import com.braderio.t9ikandian.tv.common.NetSpeedMonitor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class NetSpeedActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{

    private ProportionRelativeLayout checkButton  ;//中间检测按钮
    private FitTextView clickText;//检测按钮点击文字
    private FitTextView bottomText;//底部提示文字
    private TextView percentText;//网速百分比
    private FitTextView introText;//描述文字
    private TextView kbText;
    private ImageView speedPointer;

    /**
     * Cleared only when the final result is shown; until then the button shows a toast instead of
     * closing.
     */
    private boolean testing = true;
    /**
     * True at start so the test can begin; false during sampling; set back to true just before the
     * average is shown.
     */
    boolean running = true;

    protected Handler handler = new Handler();
    /**
     * Holds only successful samples; the final average is taken over these.
     */
    private List<Integer> speedSamples = new ArrayList<Integer>();

    private int tickCount;
    /**
     * `toDegree` carries over as the next `fromDegree`, so each pointer animation starts where the
     * previous one ended.
     */
    private int fromDegree; //原角度
    private int toDegree;   //结束角度
    @Override
    protected void initData() {//启动测试网速
        startSpeedTest();
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_net_speed;
    }

    @Override
    protected void initViews() {
        checkButton = (ProportionRelativeLayout) findView(R.id.rl_check_net_btn);
        clickText = (FitTextView) findView(R.id.tv_click_text_btn);
        bottomText = (FitTextView) findView(R.id.tv_content_bottom);
        percentText = (TextView) findView(R.id.tv_percent_number);
        introText = (FitTextView) findView(R.id.tv_intro_text);
        kbText = (TextView) findView(R.id.tv_kb_text);
        speedPointer = (ImageView) findView(R.id.iv_tv_speed_pointer);
        checkButton.setOnClickListener(this);
        checkButton.setOnFocusChangeListener(this);
        findViewById(R.id.rl_back_net_speed_ac).setOnClickListener(this);
    }

    @Override
    protected View getContentView() {
        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_check_net_btn:
                if(testing){
                    Toast.makeText(this,"网速检测中...",Toast.LENGTH_SHORT).show();
                }else{
                    finish();
                }
                break;
            case R.id.rl_back_net_speed_ac:
                finish();
                break;
        }
    }

    /**
     * 焦点变化
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick and stops the monitor's test along with the screen.
        handler.removeCallbacksAndMessages(null);
        NetSpeedMonitor.cancelSpeedTest(this);

    }


    //设置之前的位置和结束位置
    private void updateDegree(int kbSpeed){
        // Piecewise scale: 0–100 KB maps to 0–45°, 100–500 to 45–90°, 500–1024 to 90–135°, and
        // 1024–10240 to 135–180°. For example, 300 KB gives 45 + 45*200/400 = 45 + 22 = 67 with
        // integer division.
        fromDegree = toDegree;
        if(kbSpeed < 100){
            this.toDegree = 45 * kbSpeed / 100;
        }else if(kbSpeed < 500){
            this.toDegree = 45 + 45 * (kbSpeed - 100) / 400;
        }else if(kbSpeed < 1024){
            this.toDegree = 90 + 45 * (kbSpeed - 500) / 524;
        }else  {
            // Speeds above 10240 KB stay at the end of the scale, 180 degrees.
            this.toDegree = Math.min(180, 135 + 45 * (kbSpeed - 1024) / 9216);
        }
        Log.d("BaseActivity", "formDegree = " + fromDegree + "  toDegree = " + toDegree);
    }

    /**
     * 执行动画
     */
    private void rotatePointer(float fromDegree, float toDegree) {
        // Pivots on the pointer's centre; `setFillAfter` keeps it at the end angle once the 900 ms
        // animation completes.
        RotateAnimation ro = new RotateAnimation(fromDegree, toDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ro.setInterpolator(new LinearInterpolator()); // 不停顿
        ro.setDuration(900);
        ro.setFillAfter(true);
        speedPointer.setAnimation(ro);
    }

    private void showSpeed(int speed){
        if (running) {//运行状态
            testing = false;
            clickText.setText("检测完成");
            kbText.setVisibility(View.VISIBLE);
            // For example, 1536 KB becomes 1536/1024 = 1.5, which `setScale(2)` writes as "1.50"
            // with the "MB" unit.
            if(speed < 1024){
                percentText.setText(speed + "");
                kbText.setText("KB");
            }else{
                BigDecimal big = new BigDecimal(Double.toString(speed/1024d)); //将double数据转换为BigDecimal
                String val = big.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                percentText.setText(val);
                kbText.setText("MB");
            }
            // Viewing hints use the thresholds 0, below 250 and below 850 KB.
            if(speed == 0){
                bottomText.setText("网速比蜗牛还要慢");
            }else if(speed < 250){
                //标清
                bottomText.setText("可以观看标清视频");
            }else if(speed < 850){
                bottomText.setText("可以观看高清视频");
            }else{
                //蓝光
                bottomText.setText("可以观看蓝光视频");
            }

            updateDegree(speed);
            rotatePointer(fromDegree,toDegree);//执行动画
            introText.setVisibility(View.VISIBLE);

        } else {
            // A failed sample leaves the previous number and pointer unchanged.
            if (speed == -1) {//测量失败

            } else {//测量成功

                // Uses `> 1024`, so exactly 1024 shows "1024 KB/s" here but "1.00 MB" in the final
                // branch above.
                if (speed > 1024) {
                    BigDecimal big = new BigDecimal(Double.toString(speed/1024d)); //将double数据转换为BigDecimal
                    String val = big.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                    percentText.setText(val);
                    bottomText.setText("MB/s");
                } else {
                    percentText.setText(speed + "");
                    bottomText.setText("KB/s");
                }

                updateDegree(speed);
                rotatePointer(fromDegree,toDegree);//执行动画
            }
        }
    }

    /**
     * 开始网速检测
     */
    private void startSpeedTest(){
        if(running){
            NetSpeedMonitor.startSpeedTest(this);
            tickCount = 0;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    tickCount ++;
                    // Ticks 1–15 each take a sample; tick 16 ends the test. The first tick runs
                    // 100 ms after start and later ones run 1000 ms apart.
                    if (tickCount > 15) {
                        NetSpeedMonitor.averageSpeed();
                        // Switches `showSpeed` to the final-result branch, which also clears
                        // `testing`.
                        running = true;
                        showAverageSpeed();
                        NetSpeedMonitor.cancelSpeedTest(NetSpeedActivity.this);
                    } else {
                        int speed = NetSpeedMonitor.sampleSpeed(1000);
                        // A failed sample (-1, the first one always) is left out of the average.
                        if (speed != -1) {
                            speedSamples.add(speed);
                        }
                        // Keeps `showSpeed` in the per-sample branch, which does not clear
                        // `testing`.
                        running = false;
                        showSpeed(speed);
                        handler.postDelayed(this, 1000);
                    }
                }
            };
            handler.postDelayed(runnable, 100);
        }
    }

    private void showAverageSpeed() {
        // With no successful samples nothing is shown, so `testing` stays true and the button
        // keeps showing the toast.
        if (speedSamples != null) {
            if (speedSamples.size() > 0) {
                int sum = 0;
                for (int i = 0; i < speedSamples.size(); i++) {
                    sum += speedSamples.get(i);
                }
                // Integer mean truncates: samples 300 and 301 sum to 601, which gives 300.
                sum /= speedSamples.size();
                showSpeed(sum);
            }
        }
    }

}
