package com.syvovik.emotisounds;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Holds the Sound entries and also owns the players that play them. Prefs, context and both
 * players are only set in initSounds.
 */
public class SoundList extends ArrayList<Sound> {

	private static final long serialVersionUID = 1L;

	private static final int BUILT_IN = Sound.BUILT_IN;
	
	private float streamVolume;
	private MediaPlayer mediaPlayer;
	private SoundPool soundPool;
	private AudioManager audioManager;
	private Context context;
	
	public SharedPreferences prefs;
	public static final String CUSTOMS_KEYWORD_PLAYTEXT = "customs_keyword_playtext";
	public static final String CUSTOMS_KEYWORD_CUSTOM = "customs_keyword_custom";
	public static final String CUSTOMS_KEYWORD_PATH = "customs_keyword_path";
	public static final String CUSTOMS_KEYWORD_SIZE = "customs_keyword_size";
	public static String CUSTOMS_PLAYTEXT = "customs_playtext";
	public static String CUSTOMS_PATH = "customs_path";
	public static String CUSTOMS_SIZE = "customs_size";
	
	//Empty constructor
	public SoundList(){
		
	}
	
	//This must be run before anything else!
	public void initSounds(Context context){
		mediaPlayer = new MediaPlayer();
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		//Sound pool that the built-in sounds are loaded into
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		
		//Audio manager used to read the stream volumes
		audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * Built-ins are added first and sorted, then stored custom keywords are merged in. Sound's own
	 * ordering sets the final list order.
	 */
	public void addSounds(){
		//
		// Play texts are the spoken phrase in lowercase with the spaces removed
		// Example: I Love You would be: iloveyou
		
		addSound("applause", R.raw.applause, BUILT_IN);
		addSound("boo", R.raw.boooo, BUILT_IN);
		addSound("burp", R.raw.burp, BUILT_IN);
		addSound("bye", R.raw.bye, BUILT_IN);
		addSound("byebye", R.raw.bye_bye, BUILT_IN);
		addSound("clearthroat", R.raw.clear_throat, BUILT_IN);
        addSound("der", R.raw.der, BUILT_IN);
        addSound("doyoulikeit", R.raw.do_you_like_it, BUILT_IN);
        addSound("duh", R.raw.duh, BUILT_IN);
        addSound("dundundun", R.raw.dundundun, BUILT_IN);
		addSound("excuseme", R.raw.excuseme, BUILT_IN);
		addSound("evillaugh", R.raw.evillaugh, BUILT_IN);
		addSound("explosion", R.raw.explosion, BUILT_IN);
		addSound("fart", R.raw.fart, BUILT_IN);
		addSound("focus", R.raw.focus, BUILT_IN);
		addSound("gulp", R.raw.gulp, BUILT_IN);
		addSound("hey", R.raw.hey, BUILT_IN);
		addSound("hello", R.raw.hello, BUILT_IN);
		addSound("huh", R.raw.huh, BUILT_IN);
		addSound("howdareyou", R.raw.how_dare_you, BUILT_IN);
		addSound("iloveyou", R.raw.iloveyou, BUILT_IN);
		addSound("lalala", R.raw.lalala, BUILT_IN);
		addSound("lol", R.raw.laugh, BUILT_IN);
		addSound("no", R.raw.no, BUILT_IN);
		addSound("okay", R.raw.okay, BUILT_IN);
		addSound("omg", R.raw.omg, BUILT_IN);
		addSound("openthedoor", R.raw.open_the_door, BUILT_IN);
		addSound("please", R.raw.please, BUILT_IN);
		addSound("psychoscream", R.raw.psychoscream, BUILT_IN);
		addSound("seriously", R.raw.seriously, BUILT_IN);
		addSound("sigh", R.raw.sigh, BUILT_IN);
		addSound("shutup", R.raw.shut_up, BUILT_IN);
		addSound("slap", R.raw.slap, BUILT_IN);
		addSound("sob", R.raw.sob, BUILT_IN);
		addSound("scream", R.raw.scream, BUILT_IN);
		addSound("sorry", R.raw.sorry, BUILT_IN);
		addSound("stop", R.raw.stop, BUILT_IN);
		addSound("tehe", R.raw.tehe, BUILT_IN);
		addSound("tgif", R.raw.tgif, BUILT_IN);
		addSound("thankyou", R.raw.thankyou, BUILT_IN);
		addSound("umm", R.raw.umm, BUILT_IN);
		addSound("unbelievable", R.raw.unbelievable, BUILT_IN);
		addSound("well", R.raw.well, BUILT_IN);
		addSound("why", R.raw.why, BUILT_IN);
		addSound("what", R.raw.what, BUILT_IN);
		addSound("whistle", R.raw.whistle, BUILT_IN);
		addSound("yay", R.raw.yay, BUILT_IN);
		addSound("yawn", R.raw.yawn, BUILT_IN);
		addSound("yes", R.raw.yes, BUILT_IN);
		addSound("yoohoo", R.raw.yoo_hoo, BUILT_IN);

		ArrayList<Sound> customs = getCustomKeywords();
		
		// Only the built-ins are sorted here; customs was read earlier and is sorted separately
		// inside mergeSounds.
		Collections.sort(this);
		
		if(customs != null && customs.size() > 0){
			mergeSounds(customs);
		}
	}
	
	/**
	 * Copies the custom keyword of each stored entry whose playText equals a built-in's, then
	 * drops that entry from customs. Entries matching no built-in are not added to this list.
	 */
	private void mergeSounds(ArrayList<Sound> customs){
		// Only built-ins are scanned, since customs are never added to this list.
		int size = this.size();
		
		Collections.sort(customs);
		
		for(int k=0;k<size;k++){
			for(int i=0;i<customs.size();i++){
				if(this.get(k).playText.equals(customs.get(i).playText)){
					this.get(k).setCustomKeyword(customs.get(i).getCustomKeyword());
					customs.remove(i);
				}
			}
		}
		
	}
	
	/**
	 * Loads the resource into soundPool with priority 1 and keeps the returned sample id. The
	 * enabled flag is read under the play text itself and the type flag under playText +
	 * "builtin", e.g. "iloveyou" and "iloveyoubuiltin". Both default to true.
	 */
	private void addSound(String playText, int resId, int type){
		int sound = soundPool.load(context, resId, 1);
		
		boolean builtIn = prefs.getBoolean(playText + "builtin", true);
			
		if(!builtIn)
			type = Sound.REPLACED;
		
		this.add(new Sound(resId,playText,sound,prefs.getBoolean(playText, true), type));
	}
	
	/**
	 * Needs prefs, so initSounds must have run before this.
	 */
	public void addSound(Sound s){
		s.setEnabled(true, prefs);
		this.add(s);
	}
	
	/**
	 * Reads numbered pairs such as customs_keyword_playtext0 and customs_keyword_custom0 up to the
	 * stored size. A slot with either string empty is skipped, e.g. size 3 with slot 1 removed
	 * yields 2 sounds.
	 */
	public ArrayList<Sound> getCustomKeywords(){
		ArrayList<Sound> customSounds = new ArrayList<Sound>();
		int size = prefs.getInt(CUSTOMS_KEYWORD_SIZE,0);
		int soundsFound = 0;
		String playText = "";
		String customKeyword = "";
		
		for(int i=0;i<size;i++){
			playText = prefs.getString(CUSTOMS_KEYWORD_PLAYTEXT + i, "");
			customKeyword = prefs.getString(CUSTOMS_KEYWORD_CUSTOM + i, "");
			
			if(!customKeyword.equals("") && !playText.equals("")){
				soundsFound++;
				customSounds.add(new Sound(playText, customKeyword));
			}
		}
		
		//Stored count doesn't match the entries found; store the found count
		if(soundsFound != size){
			SharedPreferences.Editor p = prefs.edit();
			p.putInt(CUSTOMS_SIZE, soundsFound);
			p.commit();
		}
		
		return customSounds;
	}
	
	/**
	 * Reuses the slot whose play text matches. With no match the loop ends at k == size, so a new
	 * pair goes into the next slot, e.g. size 2 writes slot 2. Only a new slot raises the size.
	 */
	public void addCustomKeyword(String playText, String customKeyword){
		int k=0;
		int size = prefs.getInt(CUSTOMS_KEYWORD_SIZE,0);
		
		for(k=0;k<size;k++){
			if(playText.equals(prefs.getString(CUSTOMS_KEYWORD_PLAYTEXT + k, "")))
				break;
		}
		
		SharedPreferences.Editor p = prefs.edit();
		p.putString(CUSTOMS_KEYWORD_PLAYTEXT + k,playText);
		p.putString(CUSTOMS_KEYWORD_CUSTOM + k, customKeyword);
		if(k == size)
			p.putInt(CUSTOMS_KEYWORD_SIZE, size +1 );
		p.commit();
	}
	
	/**
	 * Removed slots leave gaps, so each empty slot passed extends the scan by one. With size 2 and
	 * slot 0 empty, slots 0 to 2 are checked. The size is kept, so getCustomKeywords still reads
	 * the slots after the gap.
	 */
	public void removeCustomKeyword(String playText){
		int k=0;
		int offset = 0;
		int size = prefs.getInt(CUSTOMS_KEYWORD_SIZE,0);
		
		//Blank slots extend the scan
		while(k<size+offset){
			String temp = prefs.getString(CUSTOMS_KEYWORD_PLAYTEXT + k, "");
			if(playText.equals(temp))
				break;
			
			if(temp.equals(""))
				offset++;
				
			k++;
		}
		
		SharedPreferences.Editor p = prefs.edit();
		p.remove(CUSTOMS_KEYWORD_PLAYTEXT + k);
		p.remove(CUSTOMS_KEYWORD_CUSTOM + k);
		p.commit();
	}
	
	private void playSound(Sound s,int stream){
		
		streamVolume = audioManager.getStreamVolume(stream);
		// streamVolume is a float, so this gives a fraction rather than integer division, e.g.
		// level 7 of 15 gives about 0.47.
		streamVolume = streamVolume / audioManager.getStreamMaxVolume(stream);
		
        if(mediaPlayer.isPlaying()){
        	mediaPlayer.stop();
            mediaPlayer.reset();
        }
        mediaPlayer.release();
        
        // MediaPlayer.create returns null when the player can't be built from the resource.
        mediaPlayer = MediaPlayer.create(context, s.getResource());
        
        //If the player couldn't be created, rebuild the shared sound list and try again
        if(mediaPlayer == null){
        	// This rebuilds the shared Emotisounds.soundList; this instance keeps its own context
        	// and players.
        	Emotisounds.soundList = new SoundList();
    		Emotisounds.soundList.initSounds(context);
    		Emotisounds.soundList.addSounds();    	
    		
    		mediaPlayer = MediaPlayer.create(context, s.getResource());
        }
        
        //Still no player: keep an empty one for the next sound and skip this one
        if(mediaPlayer == null){
        	mediaPlayer = new MediaPlayer();
        	return;
        }
        
        mediaPlayer.setVolume(streamVolume, streamVolume);
        mediaPlayer.start();
	}
	
	/**
	 * Every entry with a matching play text is played, each one replacing the previous player.
	 */
	public void playFromListPlayText(String playText){
		for(Sound s : this){
			if(playText.equals(s.getPlayText()))
				playSound(s,AudioManager.STREAM_MUSIC);
		}
	}
	
	public void playFromListBySound(Sound s){
		playSound(s,AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * The listener is attached to the first sound's player, and only when there is more than one
	 * sound. An empty list releases the current player.
	 */
	public void playMultipleSounds(){
		if(this.size() > 0){
			playSingleSound(this.get(0));
			if(this.size() > 1){
				SoundCompleteListener listener = new SoundCompleteListener(this);
				
				mediaPlayer.setOnCompletionListener(listener);
			}
		}else{
			mediaPlayer.release();
		}
	}
	
	/**
	 * Uses the volume stored by the last setStreamVolume or playSound call.
	 */
	private void playSingleSound(Sound s){
		try{
			if(mediaPlayer.isPlaying()){
	        	mediaPlayer.stop();
	            mediaPlayer.reset();
	        }
			mediaPlayer.release();
			
			mediaPlayer = MediaPlayer.create(context, s.getResource());
			mediaPlayer.setVolume(streamVolume, streamVolume);
			mediaPlayer.start();
		}
		catch (NullPointerException e) {
			//The player couldn't be created: keep an empty one, as playSound does, and skip this sound
			mediaPlayer = new MediaPlayer();
		}
	}
	
	//Sets the playback volume from the given stream's current level
	public float setStreamVolume(int stream){
		// The result is in 0 to 1, e.g. level 5 of 7 gives about 0.71, and is also returned.
		streamVolume = audioManager.getStreamVolume(stream);
		streamVolume = streamVolume / audioManager.getStreamMaxVolume(stream);
		return streamVolume;
	}
	
	/**
	 * Matches on getPlayText(), while getSoundByActualPlayText matches the raw playText field.
	 * Both return null when nothing matches.
	 */
	public Sound getSoundByPlayText(String playText){
		for(Sound s : this){
			if(playText.equals(s.getPlayText()))
				return s;
		}
		
		return null;
	}
	
	public Sound getSoundByActualPlayText(String playText){
		for(Sound s : this){
			if(playText.equals(s.playText))
				return s;
		}
		
		return null;
	}
}
