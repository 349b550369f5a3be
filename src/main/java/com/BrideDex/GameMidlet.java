/*
 * Runs the game as a full-screen activity that shows the game view with an ad banner, routes the
 * back and menu keys by the static GameState.gameState value, and builds the dialogs whose
 * listeners call back into it. The music player is released on pause and rebuilt on resume, and
 * destroy ends the process.
 */
package com.BrideDex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.BrideDexAD.R;
import com.game.render.MusicPlayer;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class GameMidlet extends Activity implements DataTables
{

	public GameState gameView;

	/**
	 * Scratch copy of the settings check box: it is reset from soundOn whenever dialog 1 is built,
	 * changed by SoundChoiceListener, and copied back only by SoundConfirmListener.
	 */
	public boolean soundChecked;

	/** characters 3 to 5 of the device id followed by a 9 */
	public static String deviceCode;

	AdView adView;

	public AdVisibilityHandler adHandler = new AdVisibilityHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Must run before any setContentView call, since Android rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindowManager().getDefaultDisplay();

		TelephonyManager m = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Needs an id of at least six characters; a null or shorter id throws, and onCreate stops
		// here.
		String imei = m.getDeviceId();
		deviceCode = "";

		for (int i = 3; i < 6; i++)
		{
			deviceCode += imei.charAt(i);
		}

		deviceCode += 9;

		gameView = new GameState(this);

		setContentView(R.layout.main);
		AbsoluteLayout mainLayout = (AbsoluteLayout) findViewById(R.id.main);

		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		adView.setHorizontalGravity(Gravity.LEFT);

		// Initiate a generic request to load it with an ad
		AdRequest request = new AdRequest();
		request.a();

		adView.loadAd(request);

		// The game view is added first and the banner second, so the banner is drawn over the game
		// view.
		mainLayout.addView(gameView.view);

		mainLayout.addView(adView);

		setContentView(mainLayout);
	}

	/**
	 * Android calls this once per id and keeps the dialog until removeDialog. The settings
	 * listeners remove dialog 1 so that its check box is rebuilt from the current soundOn.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		AlertDialog.Builder builder;

		switch (id)
		{
		case 0:

			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.TryBuy)
					.setMessage(R.string.Msn)
					.setPositiveButton(R.string.Try, new TryListener(this))
					.setNegativeButton(R.string.Buy, new NoOpClickListener(this))
					.create();
			break;

		case 1:
			// the check box starts as the sound is, and OK applies what it then shows
			soundChecked = gameView.soundOn;
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.SET)
					.setMultiChoiceItems(R.array.select_dialog_items3,
							new boolean[]
							{ gameView.soundOn }, new SoundChoiceListener(this))
					.setPositiveButton(R.string.OK, new SoundConfirmListener(this))
					.setNegativeButton(R.string.CANCEL, new DismissListener(this))
					.create();
			break;

		case 3:

			builder = new AlertDialog.Builder(this);
			builder.setTitle("购买游戏完整版！");
			builder.setMessage(
					"购买游戏完整版 ，99关等你挑战!信息费2元/条，共2条，合计4元，不含通信费。点击“确认”开始购买，返回则不扣费。客服电话：020-55501234。您将选择本公司提供的手机游戏作品，信息费2元/条，共2条，合计4元继续点播开始享受服务，返回则不扣费。客服电话：010-55505678。");
			builder.setPositiveButton("购买", new BuyListener(this));

			builder.setNegativeButton("退出游戏", new ExitListener(this));

			dialog = builder.create();
			break;

		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (gameView.musicPlayer != null)
		{
			gameView.musicPlayer.release();
		}

		if (gameView.soundPlayer != null)
		{
			gameView.soundPlayer.release();
		}

		gameView.view.gameThread.running = false;

		gameView = null;
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean b = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// may still be null at start
			if (gameView != null) switch (GameState.gameState)
			{

			case 3:
				gameView.view.beginSlide();
				gameView.view.nextScreen = 7;
				if (gameView.soundOn)
					gameView.soundPlayer.play(3);
				return true;

			case 4:
			case 5:
			case 6:
			case 7:
			case 10:
			case 13:
			case 14:
				gameView.view.beginSlide();
				gameView.view.nextScreen = 3;
				return true;

			case 8:
				// Example: scoreBonus 9 with difficulty 1 jumps straight to screen 3. With
				// difficulty 2, or with any scoreBonus up to 8, it only sets openDialog to 2.
				if (gameView.scoreBonus > 8 && gameView.difficulty == 1)
					gameView.view.setScreen((byte) 3);
				else
					gameView.openDialog = 2;
				return true;

			case 12:
				// When texture 0 is loaded, the change slides with sound; otherwise the score is
				// cleared and screen 3 is set at once.
				if (gameView.view.textures[0] != null)
				{
					gameView.currentScore = 0;
					gameView.view.beginSlide();
					gameView.view.nextScreen = 3;
					if (gameView.soundOn)
						gameView.soundPlayer.play(3);

					gameView.view.beginSlide();
					gameView.view.nextScreen = 3;
					return true;
				}
				gameView.currentScore = 0;
				gameView.view.setScreen((byte) 3);
				return true;

			default:
				break;
			}
			b = false;
		}
		else
		{
			if (keyCode == KeyEvent.KEYCODE_MENU)
			{
				// Only states 3 and 8 open the settings dialog, and the key is still reported as
				// not handled.
				switch (GameState.gameState)
				{
				case 3:
				case 8:
					showDialog(1);
					break;

				default:
					break;
				}
			}
			b = false;
		}

		return b;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		gameView.view.onPause();

		// With sound on, the player is released and set to null so onResume builds a fresh one;
		// with sound off, the existing player is kept.
		if (gameView.soundOn)
		{
			if (gameView.musicPlayer != null)
			{
				GameView.musicPaused = true;
				gameView.musicPlayer.release();
				gameView.musicPlayer = null;
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		gameView.view.onResume();

		// A new player is made only when none exists, as after onPause released it, and it starts
		// only if sound is on.
		if (gameView.musicPlayer == null)
		{
			gameView.musicPlayer = new MusicPlayer(gameView.activity);

			if (gameView.soundOn)
			{
				gameView.musicPlayer.start();
			}
			GameView.musicPaused = false;
		}

	}
}
