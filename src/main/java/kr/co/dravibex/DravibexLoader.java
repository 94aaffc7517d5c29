package kr.co.dravibex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.mocoplex.adlib.AdError;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 갭핑광고 타입별 로드 메소드 및 관련 리스너를 제공하는 기본 클래스. Gapping을 상속.<br><br>
 *
 * 갭핑광고를 로드한다.
 *
 */

public class DravibexLoader extends Dravibex implements DravibexAdListener {

    private DravibexAdListener adListener;

    private boolean resumePending = false;
    /**
     * Created with the default constructor, so messages run on the thread that built this loader,
     * moving the reload off the Timer thread.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Skips the reload when c_3 or b is null. Otherwise the retry always loads as VIRTUAL.
            if (c_3 == null || b == null) return;
            g = DravibexConstans.DravibexType.VIRTUAL;
            loadAd(c_3, g);
        }
    };
    protected Timer timer;
    protected TimerTask timerTask;
    protected boolean vrTestMode = false;
    protected boolean retryVirtualOnFail = false;

    /**
     * Both flags start false for each new loader.
     */
    private void resetFlags() {
        t = false;
        s = false;
    }

    /**
     * Dravibex 생성자.
     *
     * @param context Gapping을 사용하는 window컨텍스트
     * @param l DravibexAdListener구현객체
     */
    public DravibexLoader(Context context, DravibexAdListener l) {

        super(context);
        resetFlags();
        this.adListener = l;
    }

    /**
     * Dravibex 생성자.
     *
     * @param context Gapping을 사용하는 window컨텍스트
     * @param l DravibexAdListener구현객체
     * @param container 풀스크린 형태로 보여줄 레이아웃
     */
    public DravibexLoader(Context context, DravibexAdListener l, FrameLayout container) {

        super(context, container);
        resetFlags();
        this.adListener = l;
    }

    @Override
    public void setAdListener(DravibexAdListener listener) {
        adListener = listener;
    }

    /**
     * VR 광고 테스트 실행 여부체크. vrTestMode가 true 인 경우 20초 후에 VR광고를 테스트하기 위한 목적이다.
     * @return VR 테스트 모드 여부
     */
    public boolean isVRTestMode(){
        return vrTestMode;
    }

    /**
     * VR 광고 로드를 20초 후에 실행하도록 한다.
     * @param vrTestMode VR 테스트 모드 여부
     */
    public void setVRTestMode(boolean vrTestMode){
        this.vrTestMode = vrTestMode;
    }

    /**
     * 비디오 재생 기본 자동 실행 여부를 설정한다.
     * @param autoPlay 자동 실행 여부
     */
    public void setAutoPlay(boolean autoPlay) {
        B = autoPlay;
    }

    /**
     * 화면을 깜빡거리게 한다.
     * @param ctx context
     */
    @Override
    public void addFlickerView(Context ctx) {
        super.addFlickerView(ctx);
    }


    /**
     * 미디어 파일 다운로드 대기 여부를 설정한다.<br>
     *
     * @param waiting 미디어파일 다운로드 대기 여부
     */
    public void waitingForDownload(boolean waiting) {
        C = waiting;
    }

    /**
     * 영상광고 음소거 여부 설정
     * @param enabled 음소거 여부
     */
    @Override
    public void mediaMute(boolean enabled){
        super.mediaMute(enabled);
    }

    /**
     * ICON 타입의 광고를 로드한다.
     *
     * @param zoneId 존아이디
     * @param align ICON의 정렬 position 지정
     */
    public void loadIconAd(String zoneId, DravibexConstans.IconAlign align) {

        // A null align falls back to LEFT.
        if(align != null)
            w = align.name();
        else
            w = DravibexConstans.IconAlign.LEFT.name();

        loadAd(zoneId, DravibexConstans.DravibexType.ICON);
    }

    /**
     * BANNER 타입의 광고를 로드한다.
     *
     * @param zoneId 존아이디
     */
    public void loadBannerAd(String zoneId) {

        w = "BOTTOM";
        loadAd(zoneId, DravibexConstans.DravibexType.BANNER);
    }

    /**
     * VIRTUAL(VR) 타입의 광고를 로드한다. (화면에서 버츄얼 광고재생을 의미)
     *
     * @param zoneId 존아이디
     * @param align virtual광고의 align position 지정
     */
    public void loadVirtualAd(String zoneId, DravibexConstans.VRAlign align) {

        // A null align falls back to DEFAULT.
        if(align != null)
            w = align.getValue();
        else
            w = DravibexConstans.VRAlign.DEFAULT.getValue();

        loadAd(zoneId, DravibexConstans.DravibexType.VIRTUAL);
    }

    /**
     * VIRTUAL(VR) 타입의 광고를 로드한다. (화면에서 버츄얼 광고재생을 의미)
     *
     * isRetry가 true이면 광고 수신 후 또는 수신 실패 시 타이머로 다시 로드한다.
     *
     * @param zoneId 존아이디
     * @param align virtual광고의 align position 지정
     * @param isRetry 재시도 여부
     */
    public void loadVirtualAd(String zoneId, DravibexConstans.VRAlign align, boolean isRetry) {

        // Set before loading so the callbacks of this load see it.
        retryVirtualOnFail = isRetry;

        loadVirtualAd(zoneId, align);
    }

    /**
     * 광고를 로드한다.<br>
     * <p/>
     * {@link DravibexLoader#setAdListener(DravibexAdListener)}로 등록된 광고 이벤트 수신객체에서 이 메소드 호출 후의 상태 변화를 담은 이벤트를 수신하게 된다.
     * 
     * @param zone
     *            받아올 광고 존아이디
     * @param dravibexType
     *            광고 타입
     */
    @Override
    public void loadAd(String zone, DravibexConstans.DravibexType dravibexType) {

        h = this;
        super.loadAd(zone, dravibexType);
    }

    /**
     * 다시 광고를 플레이 상태로 변경시킨다.
     * <p/>
     * 이 메소드를 광고를 이용하는 액티비티에서 처리하는 onResume과 함께 호출하도록 한다.
     * <p/>
     */
    public void resumeAd() {

        super.onResume();
        // 백그라운드에서 돌아왔을 경우 처리.
        if (this.resumePending) {

            // Only BANNER and ICON are reloaded after a pause, and only with a non-empty c_3. The
            // pending flag is cleared either way.
            if (c_3 != null && !c_3.equals("") && g != null) {
                if (g == DravibexConstans.DravibexType.BANNER || g == DravibexConstans.DravibexType.ICON) loadAd(c_3, g);
            }
            this.resumePending = false;
        }
    }

    /**
     * 광고를 일시정지 상태로 변경시킨다.<br>
     * <p/>
     * 이 메소드를 광고를 이용하는 액티비티에서 처리하는 onPause와 함께 호출하도록 한다.
     * <p/>
     */
    public void pauseAd() {

        super.onPause();
        this.resumePending = true;
        // Other types, or q true, go through destroyAd, which also stops any retry timer.
        if (q == false && (g == DravibexConstans.DravibexType.BANNER || g == DravibexConstans.DravibexType.ICON)) {
            a(false);
        } else {
            destroyAd();
        }
    }

    /**
     * 광고 인스턴스를 제거하고 재시도 타이머를 취소한다.<br>
     * 더이상 광고를 사용하지 않을 경우 이 메소드를 호출해주어야 한다.
     */
    public void destroyAd() {
        super.a();
        cancelTimer();
    }

    /**
     * 지정한 파일 이름으로 갭핑 인터렉션 엔진을 다운받는다.
     *
     * @param fileName 다운 받았을 때 저장할 파일 이름
     * @param l DownloadListener, 다운로드 완료후 이벤트 수신
     */
    @Override
    public void downloadEngine(String fileName, DravibexDownloadListener l) {
        super.downloadEngine(fileName, l);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * BANNER/ICNON/VIRTUAL 광고를 플레이 한다
     *
     * @param container 풀스크린 형태의 광고를 보여줄 컨테이너
     */
    public void play(FrameLayout container) {

        // When z is false nothing plays and the listener gets DRAVIBEX_NOT_READY_FOR_PLAY.
        if (z == false) {
            if (adListener != null) {
                adListener.onFailedToReceiveAd(AdError.DRAVIBEX_NOT_READY_FOR_PLAY);
            }
        } else {
            // play ad
            this.e = container;

            c();
        }
    }

    //-----------------------------------------
    // AdListener callback 전달.
    //-----------------------------------------
    @Override
    public void onReceiveAd() {
        // With retry on, a VIRTUAL ad schedules the next load even after success, so it keeps
        // refreshing.
        if (retryVirtualOnFail && g == DravibexConstans.DravibexType.VIRTUAL) scheduleAdTimer(com.mocoplex.adlib.platform.c.a().h_2.z());
        if (adListener != null) adListener.onReceiveAd();
    }
    @Override
    public void onFailedToReceiveAd(AdError error) {
        if (retryVirtualOnFail && g == DravibexConstans.DravibexType.VIRTUAL) {
            // Only these three errors schedule a retry. Any other error calls b() instead.
            if (error.equals(AdError.DRAVIBEX_NO_PAK) || (error.equals(AdError.NO_AD) || error.equals(AdError.NETWORK_ERROR))) {
                scheduleAdTimer(com.mocoplex.adlib.platform.c.a().h_2.z());
            } else b();
        } else if (C == false) {
            b();
        }
        // The listener hears of every failure, after the retry decision.
        if (adListener != null) adListener.onFailedToReceiveAd(error);
    }
    @Override
    public void onReceivedInteraction(String url) {
        if (adListener != null) adListener.onReceivedInteraction(url);
    }
    @Override
    public void onChangeStatus(DravibexConstans.AdStatus status) {
        if (adListener != null) adListener.onChangeStatus(status);
    }
    @Override
    public void onReceiveEvent(DravibexConstans.AdEvent event) {
        if (adListener != null) adListener.onReceiveEvent(event);
    }

    //-----------------------------------------
    // For Virtual AD retry
    //-----------------------------------------
    private void scheduleAdTimer(int min) {
        // Cancelling first keeps at most one load pending.
        cancelTimer();
        // cancelTimer always nulls the task, so a new TimerTask is made each time. A TimerTask
        // that was already scheduled cannot be scheduled again.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public final void run() {
                    timerHandler.sendEmptyMessage(0);
                }
            };
        }
        timer = new Timer();
        // A non-positive interval falls back to 5 minutes. Example: min 3 gives 180,000 ms. Test
        // mode always gives 20,000 ms.
        if (min <= 0) min = 5;
        timer.schedule(timerTask, (vrTestMode) ? 20 * 1000 : min * 60 * 1000);
    }

    private void cancelTimer() {
        try {
            if (timer != null) {
                // A cancelled Timer takes no new tasks, hence a new Timer for each schedule.
                timer.cancel();
                timer.purge();
                timer = null;
            }
            if (timerTask != null) {
                timerTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
