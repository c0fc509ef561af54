/*
 * Passes the data URI of VIEW intents to Unity, for both the launching intent and any intent
 * delivered later to the running activity, by calling Receive on the URLSchemeReceiver object.
 */
package jp.co.welrenix.unity3d.player;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivityWithURLScheme extends MessagingUnityPlayerActivity
{
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        onReceive(getIntent());
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onReceive(intent);
    }

    private void onReceive(Intent intent) {
        // Intents with another action, or with no data string, send nothing.
        if ("android.intent.action.VIEW".equals(intent.getAction())) {
            String received = intent.getDataString();
            if (received != null) {
                UnityPlayer.UnitySendMessage("URLSchemeReceiver", "Receive", received);
            }
        }
    }
}
