/*
 * Runs a help screen where the user can check, validate, test-play and re-download the app's
 * expansion sound archive. onCreate applies the chosen locale before super.onCreate, inflates the
 * layout and wires three buttons. The check button confirms that the file exists at each
 * XFile.xAPKS entry's expected size. An AsyncTask then recomputes the CRC32 of every zip entry and
 * reveals either the test button or the download button. The download button wipes the cache and
 * the OBB file and restarts the process once the file is gone. The test button plays 001.mp3 from
 * the archive, with this activity as the player's listener, and onDestroy sets mCancelValidation
 * and releases the player.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.android.vending.expansion.zipfile.ZipResourceFile.ZipEntryRO;
import com.allevia.hwarch.R;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.solravia.data.google.DownloadActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * The activity is itself the player's prepared, completion and error listener and the header's
 * click listener, so all those callbacks land on the methods below.
 */
public class Help extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener {

	Button	test_sound_files_btn;
	private MediaPlayer			mediaPlayer;
	/**
	 * Set only in onDestroy and polled by the background CRC loop after each chunk it reads; once
	 * true, that loop returns true at once and skips the remaining entries and archives.
	 */
	private boolean				mCancelValidation;
	Button						check_sound_files;
	private Button						download_sound_files_btn;
	private TextView					check_apk_file;
	private TextView					test_sound_files_TXT;
	private TextView					help_version_title;
	private TextView					validate_apk_file;
	private TextView					pressToValidateTxt;
	ScrollView					scrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The Arabic preference forces "ar"; otherwise the locale comes from
		// Resources.getSystem(), so an earlier override of this app's own configuration is not
		// carried forward.
		Locale localeNew;
		if(PreferenceUtil.getArabicPref(this)){
	        localeNew = new Locale( "ar" );
		}else{
	        localeNew = Resources.getSystem().getConfiguration().locale;
		}
        updateLocale(this, localeNew);
        Context context = getApplicationContext();
        // The application context has its own Resources, so it is updated too, but only when it is
        // a different object from this activity.
        if (this != context)
            updateLocale(context, localeNew);
		
		// The locale is applied before super.onCreate and setContentView so that strings inflated
		// from the layout already use it.
		super.onCreate(savedInstanceState);
		
		try{
			// Only API level 26 gets an unspecified orientation; every other level is locked to
			// portrait. Any exception thrown here is swallowed and the default orientation stays.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}catch(Exception e){}
		
		setContentView(R.layout.help_layout);
		
		final TextView headerView = (TextView) findViewById(R.id.welcomeTV);
		headerView.setOnClickListener(this);
		
		check_apk_file = (TextView) findViewById(R.id.help_check_sound_files);
		test_sound_files_btn = (Button) findViewById(R.id.test_sound_files);
		download_sound_files_btn = (Button) findViewById(R.id.download_sound_files);
		validate_apk_file = (TextView) findViewById(R.id.help_validate_sound_files);
		pressToValidateTxt = (TextView) findViewById(R.id.pressToValidateTxt);
		test_sound_files_TXT = (TextView) findViewById(R.id.help_test_sound_files);
		check_sound_files = (Button) findViewById(R.id.check_sound_files);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		try{
			help_version_title = (TextView) findViewById(R.id.help_version_title);
			// Any failure here, such as a missing view or package info that cannot be found,
			// leaves the version title unset without stopping the screen.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			help_version_title.setText(" V" + pinfo.versionName);
		}catch(Exception e1){}
		
		check_sound_files.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CHECK SOUND FILES EXISTENCE
				Help.this.check_sound_files.setVisibility(View.GONE);
				Help.this.pressToValidateTxt.setVisibility(View.GONE);
				Help.this.test_sound_files_TXT.setVisibility(View.GONE);
				Help.this.test_sound_files_btn.setVisibility(View.GONE);
				Help.this.download_sound_files_btn.setVisibility(View.GONE);

				String fileName = null;
				boolean exist = true;
				// Stops at the first entry whose file is missing or has the wrong size. With an
				// empty xAPKS array, exist stays true and validation runs.
				for(XFile xf : XFile.xAPKS){
					fileName = Helpers.getExpansionAPKFileName(Help.this);
					if(!Helpers.doesFileExist(Help.this, fileName, xf.m_fileSize, false)){
						exist = false;
						break;
					}
				}
                
				// Existence only counts as "found"; the text for a real pass is set later by
				// onPostExecute.
				if(exist){
					Help.this.check_apk_file.setText(R.string.sound_files_found);
					// CHECK SOUND FILES VALIDITY
					AsyncTask<Object, DownloadProgressInfo, Boolean> task = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
						
						@Override
						protected void onPreExecute() {
							// at first show that the process of validation started
							Help.this.validate_apk_file.setVisibility(View.VISIBLE);
							Help.this.validate_apk_file.setText(R.string.text_verifying_sound_files);
							super.onPreExecute();
						}

						@Override
						protected Boolean doInBackground(Object... params) {
							// Each entry is checked for existence again on the worker thread
							// before its archive is opened at the path from generateSaveFileName;
							// a missing file returns false at once.
							for(XFile xf : XFile.xAPKS){
								String fileName = Helpers.getExpansionAPKFileName(Help.this);
					            if(!Helpers.doesFileExist(Help.this, fileName, xf.m_fileSize, false) ){
					            	return false;
					            }
								String fileName2 = Helpers.generateSaveFileName(Help.this, fileName);
								// A 0x40000 = 262144-byte (256 KiB) buffer, reused for every entry
								// of this archive.
								byte[] buf = new byte[ 0x40000 ];
								try{
									ZipResourceFile zrf = new ZipResourceFile(fileName2);
									ZipEntryRO[] entries = zrf.getAllEntries();
									/**
									 * First calculate the total compressed length
									 */
									long totalCompressedLength = 0;
									for(ZipEntryRO entry : entries ){
										totalCompressedLength += entry.mCompressedLength;
									}
									float averageVerifySpeed = 0;
									/**
									 * Then calculate a CRC for every file in the
									 * Zip file, comparing it to what is stored in
									 * the Zip directory. Note that for compressed
									 * Zip files we must extract the contents to do
									 * this comparison.
									 */
									for(ZipEntryRO entry : entries ){
										// Entries whose stored CRC is -1 are not read or checked.
										if(-1 != entry.mCRC32 ){
											long length = entry.mUncompressedLength;
											CRC32 crc = new CRC32();
											DataInputStream dis = null;
											try{
												dis = new DataInputStream(zrf.getInputStream(entry.mFileName));
												
												long startTime = SystemClock.uptimeMillis();
												while(length > 0 ){
													// Each read takes the smaller of the bytes remaining
													// and the buffer size. For example, 600000 bytes are
													// read as 262144, 262144 and then 75712.
													int seek = (int) (length > buf.length ? buf.length
															: length);
													// If the stream ends early, readFully throws
													// EOFException, which the IOException handler below
													// turns into false.
													dis.readFully(buf, 0, seek);
													crc.update(buf, 0, seek);
													length -= seek;
													long currentTime = SystemClock.uptimeMillis();
													long timePassed = currentTime - startTime;
													// The guard skips the speed sample when a chunk
													// finishes in under a millisecond, which avoids
													// dividing by zero.
													if(timePassed > 0 ){
														float currentSpeedSample = (float) seek
																/ (float) timePassed;
														if(0 != averageVerifySpeed ){
															// Exponential moving average in bytes per
															// millisecond, with weight 0.005 on the new sample.
															// For example, an average of 100 and a sample of 200
															// give 0.005*200 + 0.995*100 = 100.5.
															averageVerifySpeed = 0.005f
																	* currentSpeedSample + 0.995f
																	* averageVerifySpeed;
														}else{
															averageVerifySpeed = currentSpeedSample;
														}
													}
													startTime = currentTime;
													// Cancellation is seen only between chunks, so up to
													// one buffer's read and CRC update still happen
													// after onDestroy.
													if(mCancelValidation ){
														return true;
													}
												}
												// A single mismatching entry fails the whole
												// validation.
												if(crc.getValue() != entry.mCRC32 ){
													return false;
												}
											}finally{
												// The stream is closed on every exit from the entry,
												// including the early return on a CRC mismatch and
												// the cancellation return.
												if(null != dis ){
													dis.close();
												}
											}
										}
									}
								}catch(IOException e){
									e.printStackTrace();
									return false;
								}
							}
							return true;
						}

						@Override
						protected void onProgressUpdate(DownloadProgressInfo... values) {
							super.onProgressUpdate(values);
						}

						@Override
						protected void onPostExecute(Boolean result) {
							// Each outcome reveals the next step: the test button after a pass,
							// the download button after a failure.
							if(result){
								Help.this.validate_apk_file.setText(R.string.sound_files_ok);
								Help.this.test_sound_files_btn.setVisibility(View.VISIBLE);
							}else{
								Help.this.validate_apk_file.setText(R.string.text_validation_failed);
								Help.this.download_sound_files_btn.setVisibility(View.VISIBLE);
							}
							// The scroll is posted so that it runs after layout has measured the
							// newly visible views; otherwise it would stop short of them.
							scrollView.post(new Runnable() {
								public void run() {
									scrollView.fullScroll(ScrollView.FOCUS_DOWN);
								}
							});
							super.onPostExecute(result);
						}
					};
					// The Object argument is ignored by doInBackground.
					task.execute(new Object());
				}else{
					Help.this.check_apk_file.setText(R.string.sound_files_Not_found);
				}
				// This line runs right after the task starts, so the found or not-found text shows
				// while validation continues in the background.
				Help.this.check_apk_file.setVisibility(View.VISIBLE);

				scrollView.post(new Runnable() {
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		});

		// DOWNLOAD SOUND FILE
		download_sound_files_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// reset all old values before download process steps ..
				try{
					// Deletes the cache directory itself along with its contents; failures are
					// only printed, and the OBB removal still goes ahead.
					deleteDir(getApplicationContext().getCacheDir());
				}catch(Exception e){
					e.printStackTrace();
				}

				// find and delete the sound files, then restart the app if they are gone
				File filezz = new File(getObbDir() + "/" + "main" + "."
						+ 8 + "." + getApplicationContext().getPackageName() + ".obb");
				filezz.delete();
				// Restart happens only in the else branch, that is, when the first delete leaves
				// no file. When the first delete fails, File.delete on the canonical path and then
				// Context.deleteFile by name are tried. The cannot-remove message appears only if
				// the file survives all of them, and no restart follows in this branch.
				if(filezz.exists()){
		            try {
		            	File canon = filezz.getCanonicalFile();
		            	canon.delete();
		            } catch (IOException e) {
		            	if(filezz.exists()){
		            		getApplicationContext().deleteFile(filezz.getName());
		            	}
		            }
		            if(filezz.exists()){
		                getApplicationContext().deleteFile(filezz.getName());
		            }
		            if(filezz.exists()){
		            	Help.this.validate_apk_file.setText(R.string.cannot_remove_sound_files);
		            }
				}else{
					Context context = getApplicationContext();
					PackageManager pm = context.getPackageManager();
					Intent i = pm.getLaunchIntentForPackage( context.getPackageName() );
					ComponentName cn = i.getComponent();
					// makeRestartActivityTask starts the launch activity as the root of a fresh
					// task. exit(0) then ends this process, so the app starts again with no loaded
					// state from the deleted file.
					Intent mainIntent = Intent.makeRestartActivityTask(cn);
					Help.this.startActivity(mainIntent);
					Runtime.getRuntime().exit(0);
				}
			}
		});

		test_sound_files_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles: while audio plays a click stops it, otherwise a new player
				// is built.
				if(!isPlaying()){
					test_sound_files_btn.setText(getString(R.string.sound_is_being_tested));
					try{
						// Any earlier player is released before the field is replaced, so only one
						// native player is held.
						if(mediaPlayer != null){
							mediaPlayer.release();
						}
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
						mediaPlayer.setOnPreparedListener(Help.this);
						mediaPlayer.setOnCompletionListener(Help.this);
						mediaPlayer.setOnErrorListener(Help.this);
						// Asks for entry 001.mp3 from the main expansion version 8 and patch
						// version 1. A null descriptor sends control to the direct OBB fallback
						// below. prepareAsync returns at once, and playback begins in onPrepared.
						AssetFileDescriptor fd = APKExpansionSupport
								.getAPKExpansionZipFile(Help.this, 8, 1).getAssetFileDescriptor(
										"001.mp3");
						if(fd != null){
							mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
							fd.close();
							mediaPlayer.prepareAsync();
						}else{

							// Fall back to reading the expansion file directly from the OBB directory

							String filePath = getApplicationContext().getObbDir() + "/main.8."
									+ getApplicationContext().getPackageName() + ".obb";
							// Any failure in the fallback shows the error text on the button.
							// IOExceptions from the first path reach the outer handler, which only
							// prints them, so the button keeps its "being tested" text.
							try{
								ZipResourceFile zr = new ZipResourceFile(filePath);
								fd = zr.getAssetFileDescriptor("001.mp3");
								mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
										fd.getLength());
								fd.close();
								mediaPlayer.prepareAsync();
							}catch(Exception e){
								test_sound_files_btn.setText(getString(R.string.sound_test_error));
							}
						}
					}catch(IOException ve){
						ve.printStackTrace();
					}
				}else{
					stopMedia();
				}
			}
		});

	}

	/**
	 * A player in an invalid state can throw from isPlaying; any such exception is treated as not
	 * playing.
	 */
	private boolean isPlaying(){
		boolean ret = false;
		try{
			ret = (mediaPlayer != null) && mediaPlayer.isPlaying();
		}catch(Exception e){}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// Raising the flag first lets a running CRC loop stop after its current chunk before the
		// player is torn down.
		mCancelValidation = true;
		if(isPlaying()){
			stopMedia();
		}
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
		super.onDestroy();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		boolean result = manager.getMode() == AudioManager.MODE_IN_CALL;
		if(!result){
			if(!isPlaying()){
				this.mediaPlayer.start();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		test_sound_files_btn.setText(getString(R.string.sound_test_stopped));
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		// Returning false means the player goes on to call onCompletion, which then replaces this
		// text with the stopped message.
		test_sound_files_btn.setText(getString(R.string.sound_test_error));
		return false;
	}

	/**
	 * Does nothing when no player exists or it is not playing; the player is not released here, so
	 * onDestroy or the next test click releases it.
	 */
	private void stopMedia(){

		if(mediaPlayer == null){
			return;
		}

		if(isPlaying()){
			mediaPlayer.stop();
			test_sound_files_btn.setText(getString(R.string.sound_test_stopped));
		}
	}

	/**
	 * Applies the given locale to the resources of the given context.
	 */
	@SuppressWarnings("deprecation")
	private void updateLocale(Context context, Locale locale) {
	    // The configuration returned by getResources is changed in place and then pushed back
	    // through updateConfiguration.
	    Resources resources = context.getResources();
	    Configuration conf = resources.getConfiguration();
	    conf.locale = locale;
	    conf.setLocale(locale);
	    resources.updateConfiguration(conf, resources.getDisplayMetrics());
	}
	
	/** Delete all the sub-folder and their files from a specific folder */
	public static boolean deleteDir(File dir) {
		if(dir != null && dir.isDirectory()){// Check first folder
			String[] children = dir.list();
			for(int i = 0; i < children.length; i++){
				boolean success = deleteDir(new File(dir, children[i]));
				if(!success){
					return false;
				}
			}
			return dir.delete();
		}// end of if folder
		else if(dir != null && dir.isFile()){
			return dir.delete();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Tapping the header opens DownloadActivity and closes this screen.
		Intent in = new Intent(this, DownloadActivity.class);
		startActivity(in);
		this.finish();
	}

}
