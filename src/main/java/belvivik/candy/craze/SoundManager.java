/*
 * Plays sound effects through one SoundPool held in static fields, shared by every caller whether
 * or not it goes through getInstance. initSounds must run first: it reads the sound preference,
 * creates a pool playing at most three streams at once, and gets the audio service used for
 * volume. Looped sounds keep their stream ids so stopSound can end them.
 */
package belvivik.candy.craze;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class SoundManager {

	private static SoundManager _instance;
	private static SoundPool mSoundPool;
	private static HashMap mSoundPoolMap;
	// Stream of each looped sound by the index it was started with, which stop needs.
	private static HashMap mLoopStreams = new HashMap();
	private static AudioManager mAudioManager;
	private static Context mContext;
	static SharedPreferences userPrefs;
	static boolean playSounds;

	public static synchronized SoundManager getInstance() {
		if (_instance == null) {
			_instance = new SoundManager();
		}
		return _instance;
	}

	public static void initSounds(Context theContext) {
		userPrefs = theContext.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
		// Sounds are on when the preference was never saved.
		playSounds = userPrefs.getBoolean("playSounds", true);
		mContext = theContext;
		mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public static void addSound(int Index, int SoundID) {
		try{		
			mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
		}catch(Exception e){
			Log.d("SOUND DEBUG", e.toString());
		}		
	}

	public static void playSound(int index) {
		if(playSounds){
			// Volume is the music stream's level as a fraction of its maximum; 10 of 15 gives 0.67
			// for both channels.
			float streamVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			streamVolume = streamVolume
					/ mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			try{		
				mSoundPool.play(index, streamVolume, streamVolume, 1,
						0, 1f);
			}catch(Exception e){
				Log.d("SOUND DEBUG", e.toString());
			}
		}
	}
	
	public static void stopSound(int index)
	{
		try{
			// With no looped stream recorded for index, unboxing the missing value throws and the
			// catch logs it.
			mSoundPool.stop((Integer) mLoopStreams.get(index));
		}catch(Exception e){
			Log.d("SOUND DEBUG", e.toString());
		}
	}
	
	public static void stopAll()
	{
		mSoundPool.release();
	}

	public static void playLoopedSound(int index) {
		float streamVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume
				/ mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		try{		
			// A loop count of -1 repeats until stopped; this method does not check playSounds.
			mLoopStreams.put(index, mSoundPool.play(index, streamVolume, streamVolume, 1,
					-1, 1f));
		}catch(Exception e){
			Log.d("SOUND DEBUG", e.toString());
		}
	}
} //end SoundManager
