package com.sellalin.nas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import app.nas.listener.NasCallback;
import app.nas.listener.NasNumberListener;

import com.sellalin.nas.model.NasNumberModel;
import com.sellalin.nas.model.NasResourceIds;
import com.sellalin.nas.model.NasSession;
import com.sellalin.xpandedlibrary.R;

/**
 * The call flow screen that the host screens open after filling NasSession: it shows the host's
 * picture and the call-flow dialog, places the chosen call, and hands VoIP, buy-points and login
 * choices to the session's listener (the opening screen).
 */
public class BaseCallFlowFullActivity extends BaseCallFlowActivity
{
    private NasSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nas_call_flow_full);

        session = NasSession.getInstance();

        // The picture is loaded only when the opening screen supplied an image loader.
        if (session.hasCallFlowState())
        {
            ImageView operatorImage = (ImageView) findViewById(NasResourceIds.nas_callflow_operator_image);
            session.getCallFlowState().load(this, session.getNasUser().getThumbnailPath(), operatorImage);
        }

        // nasLoaded carries whether this device places calls itself (phone config and telephony).
        showCallFlowDialog(session.getNasModel(), session.getNasUser(), session.getNasUserProfile(), null, session.getNasLoaded());
    }

    @Override
    public void onCallFlowCancelled()
    {
        finish();
    }

    /**
     * The host fetches the VoIP credentials (updateNumber); once they are in, it dials the number
     * through its VoIP phone (addNumber).
     */
    @Override
    public void onVoipNumberSelected(final NasNumberModel nasNumber, final String operatorName, final String operatorCode,
                                     final String operatorImagePath, final boolean isLiveTV, final boolean redirectBypass)
    {
        final NasNumberListener host = session.getFlags();
        host.setCallback(new NasCallback()
        {
            @Override
            public void onSuccess()
            {
                host.addNumber(nasNumber, operatorName, operatorCode, operatorImagePath, isLiveTV, redirectBypass);
            }

            @Override
            public void onFailure(Exception ex)
            {
                // the host's request has already shown the error
            }
        });
        host.updateNumber(nasNumber, operatorName, operatorCode, operatorImagePath, isLiveTV, redirectBypass);
        finish();
    }

    @Override
    public void onTopUpPointsClicked()
    {
        session.getFlags().openBuyPoints();
        finish();
    }

    @Override
    public void onJoinLoginClicked()
    {
        session.getFlags().openLogin();
        finish();
    }

    /**
     * The phone call placed under request code 30 has ended: the call flow is done.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 30)
        {
            finish();
        }
    }
}
