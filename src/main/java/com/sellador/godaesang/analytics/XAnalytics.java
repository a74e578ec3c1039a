/*
 * Wraps the MobclickAgent analytics calls behind a lazily created singleton, used for process,
 * page and work-request events. The constructor turns on debug mode and turns off automatic
 * activity duration tracking, so page timing comes only from onResume and onPause. onCreateProcess
 * fetches online configuration, and onKillProcess reports the process end and drops the singleton.
 * Calls that take no context use the application context captured when the instance was built.
 */
package com.sellador.godaesang.analytics;

import android.content.Context;

import com.sellador.godaesang.App;
import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.data.item.ItemCategory;
import com.umeng.analytics.MobclickAgent;

public class XAnalytics {

    private static String TAG = XAnalytics.class.getSimpleName();
    private static XAnalytics mInstance = null;

    /**
     * Event ids indexed by ItemCategory.getCategoryIdx(): index 0 maps to req_work_week and index
     * 5 to req_work_partner.
     */
    private final String[] EVENT_ID = {
            "req_work_week",
            "req_work_genre",
            "req_work_finish",
            "req_work_recommend",
            "req_work_score",
            "req_work_partner"
    };

    private Context         mContext    = App.getContext();

    private XAnalytics() {
        MobclickAgent.setDebugMode( true );
        MobclickAgent.openActivityDurationTrack( false );
    }

    public static XAnalytics getInstance() {
        if( mInstance == null ) {
            mInstance = new XAnalytics();
        }

        return mInstance;
    }

    public void onCreateProcess(Context context) {
        MobclickAgent.updateOnlineConfig( context );
    }

    public void onKillProcess() {
        MobclickAgent.onKillProcess( mContext );
        // With the instance cleared, the next getInstance runs the constructor again and
        // re-applies the agent settings.
        mInstance = null;
    }

    private void updateOnlineConfig(Context context) {
        MobclickAgent.updateOnlineConfig( context );
    }

    private void getConfigParam(Context context, String key) {
        String _param = MobclickAgent.getConfigParams( context, key );

        if( _param.equals( "" ) ) {
            AppLog.i( TAG, "Get No Online Params" );
        }
        else {
            AppLog.i( TAG, "Online Params: "+_param);
        }
    }
    
    public void onResume(Context context, String className) {
        MobclickAgent.onResume( context );
    }

    public void onPause(Context context, String className) {
        MobclickAgent.onPause( context );
    }

    public void onEventREQ_WORKS(Context context, ItemCategory item) {
        try {
            // An index outside 0 to 5 throws here; the catch below prints it and no event is sent.
            String _event = EVENT_ID[item.getCategoryIdx()];
            String _label = item.getSubstanceName();

            // Without a substance name the event is counted with no label.
            if( _label == null ) {
                MobclickAgent.onEvent( context, _event );
            }
            else {
                MobclickAgent.onEvent( context, _event, _label );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    public void flush() {
        MobclickAgent.flush( mContext );
    }

}
