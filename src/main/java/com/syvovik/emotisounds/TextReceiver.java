/*
 * Reacts to incoming SMS broadcasts unless the masterSound preference is on. It loads the full
 * sound catalog, pulls each asterisk-wrapped keyword from every message part, and queues the
 * enabled sounds whose play text matches into a second SoundList that plays them in order. The
 * volume preference picks the stream whose level sets playback volume. When a keyword matched and
 * notifications aren't disabled, a notification opens Emotisounds with the matched play texts and
 * the message text.
 */
package com.syvovik.emotisounds;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextReceiver extends BroadcastReceiver{
	public static final String SMS_EXTRA_NAME = "pdus";
    public static final String SMS_URI = "content://sms";
    public static final String SEARCH_CHAR = "*";

    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	//Master switch that mutes all incoming sounds
    	boolean masterVolume = prefs.getBoolean("masterSound", false);
    	
    	
    	if(!masterVolume){

			
	        Bundle extras = intent.getExtras();
	        
	        // The catalog holds built-in sounds with their stored enabled flags plus merged custom
	        // keywords. addSounds depends on initSounds having set the preferences and sound pool,
	        // and one catalog serves every part of the broadcast.
	        SoundList sl = new SoundList();
	        sl.initSounds(context);
	        sl.addSounds();
	        
	        
	        if (extras != null){
	        	// Get received SMS array
	            Object[] smsExtra = (Object[])extras.get(SMS_EXTRA_NAME);
	            
	            //If we found a match, set it to true.
	            boolean found = false;
	            
	            // Each PDU is one message part, so a message that arrives in several parts gets
	            // separate matching, playback and notification for each part.
	            for ( int i = 0; i < smsExtra.length; ++i ){
	            	SmsMessage sms = SmsMessage.createFromPdu((byte[])smsExtra[i]);
	                
	            	//Collect the keywords wrapped in asterisks
	            	
	            	String play[] = new String[20];
	            	
	            	String body = sms.getMessageBody();
	            	
	            	String fullText = sms.getMessageBody();
	            	
	            	// A part with no asterisk is skipped; later parts of the same broadcast are
	            	// still handled.
	            	if(body.indexOf(SEARCH_CHAR) == -1){
	            		continue;
	            	}
	            	
	            	// Non-greedy match between two asterisks: "*hi* and *lol*" yields "*hi*" and
	            	// "*lol*", while a lone trailing asterisk matches nothing.
	            	Pattern pattern = Pattern.compile("\\" + SEARCH_CHAR + "(.*?)\\" + SEARCH_CHAR); 
	            	Matcher matcher = pattern.matcher(body);
	            	
	            	
	            	// This is the playback queue: initSounds without addSounds leaves it empty, so
	            	// it holds only the matched sounds in text order, and a repeated keyword is
	            	// queued again.
	            	SoundList sounds = new SoundList();
	            	sounds.initSounds(context);
	            	
	            	int k=0;
	            	
	            	while(matcher.find()){
	            		// k counts queued sounds, not keywords found, so keywords without an
	            		// enabled sound don't use up the limit of 15.
	            		if(k>14)
	            			break;
	            			
	            		// group() includes the asterisks; stripping and lowercasing turns "*LOL*"
	            		// into "lol", which is compared to each lowercased play text, so case
	            		// doesn't matter.
	            		body = matcher.group().replace(SEARCH_CHAR, "");
	            		body = body.toLowerCase();
	            		
	            		try{
	            			for(Sound s : sl){
	    	            		if(body.equals(s.getPlayText().toLowerCase())){
	    	            			if(s.getEnabled()){	
	    		            			play[k] = s.getPlayText();
	    		            			sounds.add(s);
	    		            			
	    		            			found = true;
	    		            			
	    		            			//Increase our total play count
	    		            			k++;
	    	            			}
	    	            		}
	            			}
	            		} catch (NullPointerException e) {
	            			
	            		} catch (ArrayIndexOutOfBoundsException e){
	            			break;
	            			
	            		} catch(Exception e){
	            			break;
	            		}
	            	}
            		// An unset preference means Music, and any unrecognised value also falls
            		// through to STREAM_MUSIC.
            		String v = prefs.getString("volume", "Music");
            		
        			int stream = AudioManager.STREAM_MUSIC;
        			
        			if(v.equals("Music"))
        				stream = AudioManager.STREAM_MUSIC;
        			else if(v.equals("Notification"))
        				stream = AudioManager.STREAM_NOTIFICATION;
        			else if(v.equals("Alarm"))
        				stream = AudioManager.STREAM_ALARM;
        			else if(v.equals("Ringer"))
        				stream = AudioManager.STREAM_RING;
	    			
        			// Must run before playMultipleSounds, which plays the first sound at the
        			// stored ratio: level 5 of a maximum 15 gives 0.333.
        			sounds.setStreamVolume(stream);
        			
	    			//Play the matched sounds one after another
	    			sounds.playMultipleSounds();
	            	
	            	//Set notifications on or off
	    			boolean masterOverride = prefs.getBoolean("disable_notifications", false);
	    			
	            	if(!masterOverride){
	            		if(found)
	            			sendNotification(context, play, fullText, prefs);
	            	}
	            }
	        }
    	}
    }
    
    /**
     * Returns true when the package lookup succeeds and false when it throws
     * NameNotFoundException.
     */
    private boolean appInstalledOrNot(Context ctx, String uri) {
		    PackageManager pm = ctx.getPackageManager();
		    boolean app_installed = false;
		    try {
		            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
		            app_installed = true;
		    } catch (PackageManager.NameNotFoundException e) {
		            app_installed = false;
		    }
		    return app_installed;
    }
    
    /**
     * Suppresses warnings for the deprecated Notification constructor and setLatestEventInfo used
     * below.
     */
    @SuppressWarnings("deprecation")
	private void sendNotification(Context context, String[] play, String message, SharedPreferences prefs){
    	// Get a reference to the NotificationManager:
        NotificationManager nm = (NotificationManager)context.getSystemService(
                Context.NOTIFICATION_SERVICE);
       // Instantiate the Notification:
        
        int icon;
        //Pick the icon variant chosen in the settings
        if(prefs.getBoolean("use_black_icon", false))
        	icon = R.drawable.icon_notification_black;
        else
        	icon = R.drawable.icon_notification;
        
        CharSequence tickerText = "Incoming Emotisound!";
        Notification notify = new Notification(icon, tickerText, System.currentTimeMillis());
        // Define the notification's message and PendingIntent:
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        CharSequence contentTitle = "New Emotisound!";
        CharSequence contentText = message;

        Intent notifyIntent = new Intent(context, Emotisounds.class);
        // play keeps all 20 slots, with null past the last matched slot, and goes to the activity
        // alongside the full message text.
        notifyIntent.putExtra("incomingEmotiTones", play);
        notifyIntent.putExtra("message", message);
        PendingIntent pending = PendingIntent.getActivity(context, 0, 
        notifyIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // Pass the Notification to the NotificationManager:
        notify.setLatestEventInfo(context, contentTitle, contentText, pending);
        // The fixed ID 0 makes each new notification replace the previous one instead of adding
        // another.
        nm.notify(0, notify);
    }
}
