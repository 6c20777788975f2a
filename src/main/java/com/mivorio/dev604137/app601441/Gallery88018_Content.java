/*
 * Shows a swipeable pager of bundled asset photos, where each page is a PhotoViewerFragment built
 * from three string-array resources (file names, titles, captions) indexed by page position. The
 * shared captionsVisible flag is pushed to live pages on scroll, on selection and from the
 * captions menu toggle, and it survives recreation under the "CaptionState" key. The context and
 * options menus send set-as-wallpaper through a storage-permission check (request code 2) to
 * setAsWallpaper. That method copies the asset into public Pictures storage, finds or inserts its
 * MediaStore row and offers an attach-data chooser. Sharing builds a send intent whose content URI
 * is made from the asset path. A receiver registered in onCreate and unregistered in onDestroy
 * shows a toast after a direct wallpaper set.
 */
package com.mivorio.dev604137.app601441;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev604137.app601441.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery88018_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Static, so every instance shares it; it is only used to ask whether the material theme is
	 * active, which decides isParentReachable.
	 */
	private static MivorioActivity.ActivityHelper themeHelper = new MivorioActivity.ActivityHelper();

	/**
	 * The page count and each page's content both come from Gallery88018_photo_files, so the
	 * titles and captions arrays must be at least as long. fragmentRefs maps each position to a
	 * weak reference to the last fragment instantiated there, so caption changes can reach live
	 * pages without keeping destroyed ones alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

        public final void destroyItem(ViewGroup container, int position, Object item) {
            super.destroyItem(container, position, item);
            
            // Clears the reference but keeps the map entry, so later lookups for this position
            // find a reference whose get() returns null.
            WeakReference<Fragment> fragRef = fragmentRefs.get(position);
            if (fragRef != null) {
            	fragRef.clear();
            }
        }   
        
		public final int getCount() {
			return getResources().getStringArray(R.array.Gallery88018_photo_files).length;
		}

		/**
		 * Builds the page from the asset path prefixed with PHOTO_LOCATION (e.g. "a.jpg" becomes
		 * PHOTO_LOCATION + "a.jpg"), plus the current caption flag and the shared adManager. It
		 * returns null when resources are unavailable.
		 */
		public final Fragment getItem(int position) {
			Resources r = getResources();
			if (r != null) {
				String[] filePaths = r.getStringArray(R.array.Gallery88018_photo_files);
				String[] titles = r.getStringArray(R.array.Gallery88018_photo_titles);
				String[] captions = r.getStringArray(R.array.Gallery88018_photo_captions);
				
				if (filePaths != null && titles != null && captions != null) {
					return PhotoViewerFragment.newInstance(Gallery88018_Content.PHOTO_LOCATION + filePaths[position], titles[position], 
							captions[position], captionsVisible, adManager);
				}
			}

			return null;
		}
		
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// FragmentStatePagerAdapter hands back the fragment it already holds for the position,
			// if there is one, and otherwise calls getItem. This lets applyCaptionState use this
			// method to reach a live page, and every call refreshes the stored weak reference.
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				// The cast assumes getItem only ever produces PhotoViewerFragment pages.
				PhotoViewerFragment fragment = (PhotoViewerFragment) item;

				WeakReference<Fragment> fragRef = fragmentRefs.get(position);
	            if (fragRef != null) {
	            	fragRef.clear();
	            }
	            
	            fragmentRefs.put(position, new WeakReference<Fragment>(fragment));

				return fragment;
			}
			
			return null;
		}
	}
    
    @Override
    public final void onPageScrollStateChanged(int state) {}

    /**
     * During a swipe, both the outgoing page (position) and the incoming neighbour (position + 1)
     * get the current caption state, so the neighbour slides in already matching. For the last
     * page, position + 1 is ignored by the range check in applyCaptionState.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        applyCaptionState(position, captionsVisible, false);
        applyCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Once a page is really selected, the pager's pendingSelection is cleared before that
        // page's caption state is applied.
        this.photoPager.pendingSelection = null;
        applyCaptionState(position, captionsVisible, false);
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED but shows the success toast only when this activity set
     * the wallpaper directly (wallpaperPending). It then resets the flag so later changes made
     * elsewhere stay silent.
     */
    private final class WallpaperReceiver
            extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

    }

    /**
     * Created in onCreate before the pager gets it; applyCaptionState and the captions toggle both
     * rely on it being set.
     */
    PhotoPagerAdapter pagerAdapter;

    @Override
    protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery88018_activity_title);
	}
	
    @Override
    protected String getActivityTypeForAnalytics() {
		return ("Photo");
	}
	
    PhotoViewPager photoPager;

    /**
     * Set to 2 before asking, matching the only handled case in onRequestPermissionsResult; the
     * direct request path passes the literal 2.
     */
    private int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		// Code 2 is the storage request. On a grant, the wallpaper flow resumes for whichever page
		// is current when the result arrives; on a denial nothing happens.
		switch (requestCode) {
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission granted
					final int position = photoPager.getCurrentItem();
					setAsWallpaper(position);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

    /**
     * Swaps each unpinned detail style for its pinned counterpart; any other style passes through
     * unchanged.
     */
    protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return resId;
	}

    @Override
    protected boolean getHandleCustomWindowColor() {
		return false;
	}

    public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}

    @Override
    protected boolean isParentReachable() {
		return themeHelper.usesTheme(this, "material");
	}

    @Override
	protected boolean isToolbarEnabled() {
		return true;
	}

    /**
     * If write permission is already granted, it goes straight to setAsWallpaper. Otherwise it
     * asks, first showing an explanation dialog when the platform says a rationale is due, and the
     * answer arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermissionAndSave()  {
		permissionRequestCode = 2;
		
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String permissionText = getString(R.string.file_save_permission_request);
				
			    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			        @Override
			        public final void onClick(DialogInterface dialog, int which) {
			            switch (which) {
			            case DialogInterface.BUTTON_POSITIVE:
			                ActivityCompat.requestPermissions(Gallery88018_Content.this,
			                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
			                        permissionRequestCode);
			                break;

			            case DialogInterface.BUTTON_NEGATIVE:
			            	// Do nothing
			                break;
			            }
			        }
			    };

		        // Show dialog with text and listener
		        new android.support.v7.app.AlertDialog.Builder(this).setMessage(permissionText)
		            .setPositiveButton(android.R.string.ok, clickListener)
		            .setNegativeButton(android.R.string.cancel, clickListener).create().show();
		    } else {
		        // No explanation needed, we can request the permission.
		        ActivityCompat.requestPermissions(this,
		                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
		                2);
		    }
		}
		else {
			// permission granted
			final int position = photoPager.getCurrentItem();
			setAsWallpaper(position);
		}
	}
	
    /**
     * Null until onCreate creates it, and passed to every page that getItem builds, so the adapter
     * must not build pages before then.
     */
    AdManager adManager = null;
    
    int currentIndex = -1;
	
	/**
	 * When true, onCreate opens the page given by the "index_position" intent extra.
	 */
	private boolean restoreIndexEnabled = true;
    
    /**
     * Fixed when the activity is constructed. It gates the wallpaper menu items and the whole of
     * setAsWallpaper.
     */
    private boolean wallpaperEnabled = !IntentUtils.isWallpaperDisabled();
    
    private boolean shareEnabled = true;
    
    /**
     * Besides seeding captionsVisible for a fresh start, a false value here removes the captions
     * toggle from the options menu.
     */
    private boolean captionsDefault = false; 
    private boolean captionsVisible = captionsDefault;
    
    /**
     * Out-of-range positions are ignored, so callers may pass position + 1 past the end. Going
     * through instantiateItem fetches the fragment currently held for that page.
     */
    private void applyCaptionState(int position, boolean captionsVisible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, position);

            if (fragment != null) {
            	fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private boolean wallpaperPending = false;

    /**
     * Asset folder prefix joined to each file name from the photo array. The joined path is opened
     * through AssetManager and, for sharing, appended to the provider URI.
     */
    private static final String PHOTO_LOCATION = "Gallery88018/gallery_601441_604137_88018/";

    private static String uniqueFilePath(String directory, String name, String extension)
	{
		String filename = name + extension;
		File file = new File(directory, filename);
		int i = 0;
		
		while (file.exists() == true) {
			i++;
			filename = name + i + extension;
			file = new File(directory, filename);
		}
		
		return ("file://" + directory + File.separator + filename);
	}

    /**
     * Copies in 8 KB chunks. Errors are printed and rethrown so saveImageToGallery can delete the
     * partial file. Closing the output flushes the buffered tail, so a failure there also counts
     * as a failed copy.
     */
    private static void copyStream(AssetFileDescriptor assetFile, File destFile) throws IOException {
		InputStream stream = null;
	    OutputStream output = null;

	    try {
	    	byte[] buffer = new byte[8192];
	        stream = new BufferedInputStream(assetFile.createInputStream());
	        output = new BufferedOutputStream(new FileOutputStream(destFile));
	        
	        for (int read = 0; (read = stream.read(buffer)) != -1; ) {
	            output.write(buffer, 0, read);
	        }
	        
		}
	    catch (IOException ioe) {
	    	ioe.printStackTrace();
	    	throw ioe;
		}
		finally {
			try {
				if (stream != null) {
					stream.close();
				}
				
				if (output != null) {
					output.close();
				}
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}

    /**
     * Returns null when sharing is off or the position has no file. Otherwise it returns a chooser
     * wrapping an image/jpeg ACTION_SEND whose stream is the FileAssetProvider content URI
     * followed by the asset path, e.g. provider base + PHOTO_LOCATION + "a.jpg".
     */
    private Intent createShareIntent(int position) {
		Intent shareIntent = null;
		
		if (shareEnabled) {
			if (shareEnabled) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				
				shareIntent.setType("image/jpeg");
				
				String imagePath = getPhotoPath(position);
				if (imagePath != "") {
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev604137.app601441.provider.FileAssetProvider/" + imagePath));		
				}
				else {
					shareIntent = null;
				}
			}
			
			if (shareIntent != null) {
				String shareChooserTitle = getString(R.string.share_using);
			    shareIntent = Intent.createChooser(shareIntent, shareChooserTitle);
			}
		}
		
		return shareIntent;
	}

    /**
     * Gives an empty string for an index outside the array or for a blank entry, and the full
     * asset path otherwise.
     */
    private String getPhotoPath(int index) {
		String[] filePaths = getResources().getStringArray(R.array.Gallery88018_photo_files);
		
		String path = "";
		if (index >= 0 && index < filePaths.length && !"".equals(filePaths[index])) {
			path = PHOTO_LOCATION + filePaths[index];
		}
		
		return path;
	}

    private Uri saveImageToGallery(int position, boolean isWallpaper) {
		String imagePath = getPhotoPath(position);
		Uri outImage = null;
		File destFile = null;
		if (imagePath != "") {
			Uri assetUri = Uri.parse(imagePath);
			if (assetUri != null) {
				String photoName = assetUri.getLastPathSegment();
				// The extension keeps its dot, e.g. "beach.jpg" gives ".jpg". A name without a dot
				// has none.
				int dot = photoName.lastIndexOf(".");
				String photoExtension = dot >= 0 ? photoName.substring(dot) : "";
			
				// Wallpaper gets more sane naming
				if (isWallpaper) {
					if (photoName != null && !"".equals(photoName)) {
						photoExtension = dot >= 0 ? photoName.substring(dot) : "";
						photoName = "wallpaper";
					}
					else {
						photoName = "wallpaper";
						photoExtension = ".jpg";
					}
				}
				else {
					if (photoName == null || "".equals(photoName)) {
						photoName = "image";
						photoExtension = ".jpg";
					}
				}
				
				File saveDir = null;
		        // Older platforms lack getExternalStoragePublicDirectory, so there the Pictures
		        // path is built by hand from the storage root.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		        	saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Imagenes Bonitas de Amistad");
		        }
		        else {
		        	saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Imagenes Bonitas de Amistad");
		        }
		        
		        // Creates the folder and any missing parents. The result is not checked, so a
		        // failure surfaces later as an IOException during the copy.
		        if (!saveDir.exists()) {
		        	saveDir.mkdirs();
		        }
		        
		        String dstPath = null;
		        String saveDirPath = saveDir.getAbsolutePath();
				if (saveDirPath != null) {
		        	dstPath = uniqueFilePath(saveDirPath, photoName, photoExtension);
		        	
					if (dstPath != null) {
						outImage = Uri.parse(dstPath);
						
						if (outImage != null) {
							destFile = new File(outImage.getPath());
							
							if (destFile != null) {
								try {
									AssetManager assetManager = getResources().getAssets();
									AssetFileDescriptor assetFile = assetManager.openFd(imagePath);
									
									copyStream(assetFile, destFile);
							
									// The scan request lets the new file appear in the MediaStore
									// and system gallery.
									sendBroadcast(new Intent(
									        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outImage));
								} catch (IOException e) {
									e.printStackTrace();
									// No partial copy is left to be registered.
									destFile.delete();
								}
							}
						}
					}
		        }
			}
		}
		
		return outImage;
	}

    /**
     * Takes one of two paths. Below Gingerbread, and without set-as support, it streams the asset
     * straight into WallpaperManager. Otherwise it saves a copy, gets a MediaStore content URI for
     * it and offers ACTION_ATTACH_DATA through a chooser. If no activity handles that, it opens
     * the wallpaper picker when one is available, or else sets the stream directly.
     */
    private void setAsWallpaper(int position) {
		if (wallpaperEnabled) {
			// Older platforms without a "set as" handler get the wallpaper set directly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
					&& !WallpaperUtils.isSetAsSupported()) {
				String imagePath = getPhotoPath(position);
				if (imagePath != "") {
					try (InputStream inStream = getResources().getAssets().open(imagePath)) {
						// Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast it
						// triggers shows the success toast; it is cleared again on failure.
						wallpaperPending = true;
						WallpaperManager.getInstance(this).setStream(inStream);
						getActivityTitleForAnalytics();
					}
					catch (IOException ioException) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return;
			}

			if (wallpaperEnabled) {
				String imagePath = getPhotoPath(position);
				if (imagePath != "") {
					// Try the system "set as" chooser first; otherwise we'll default to our method.
					Uri savedImage = saveImageToGallery(position, wallpaperEnabled);
	
					final File photoFile = new File(savedImage.getPath());
	
					final String absolutePath = photoFile.getAbsolutePath();
					final String[] imageColumns = {MediaStore.Images.Media._ID};
					final String imageOrderBy = null;
	
					// Looks up the saved file by its absolute path in the DATA column. If the
					// scanner has not indexed it yet and the file exists, a row is inserted
					// instead so a content URI can still be offered.
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							imageColumns, MediaStore.Images.Media.DATA + "=? ",
							new String[] { absolutePath }, imageOrderBy);
					Uri uri;
					if (cursor != null && cursor.moveToFirst()) {
						int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
					}
					else {
						uri = null;
						if (photoFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, absolutePath);
							uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					if (cursor != null) {
						cursor.close();
					}
					
					if (uri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// Lets whichever app the user picks read and write the content URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	
						final String title = getString(R.string.set_as_chooser_title);
						Intent chooser = Intent.createChooser(intent, title);
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						getActivityTitleForAnalytics();

						try {
							startActivity(chooser);
						}
						catch (ActivityNotFoundException activityNotFoundException) {
						    if (WallpaperUtils.canPickWallpaper()) {
						    	WallpaperUtils.pickWallpaper(this);
						    }
							else {
								try {
									if (imagePath != "") {
										try (InputStream inStream = getResources().getAssets().open(imagePath)) {
											// Same direct-set path as on older platforms, with the
											// same flag handling so the receiver's toast fires.
											wallpaperPending = true;
											WallpaperManager.getInstance(this).setStream(inStream);
											getActivityTitleForAnalytics();
										}
										catch (IOException ioException) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException nullPointerException) {
								}
							}
						}
					}
					else {
						// Without a copy in the MediaStore there is nothing to offer.
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Tells items apart by group id, matching onCreateContextMenu: 1 is wallpaper (through the
     * permission check) and 3 is share. Group 2 is consumed without any action, and anything else
     * goes to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
		final int position = photoPager.getCurrentItem();
		
		if (position != -1) {
			Intent shareIntent = null;
			int groupId = item.getGroupId();
			switch (groupId) {
				case 1: {
					if (wallpaperEnabled) {
						requestStoragePermissionAndSave();
					}
					break;
				}
				
				case 2: {
					break;
				}
				
				case 3: {
				    if (shareEnabled) {
				    	shareIntent = createShareIntent(position);
				    	if (shareIntent != null) {
				    		startActivity(shareIntent);
				    	}
				    }
					break;
				}
							
				default: {
					return super.onContextItemSelected(item);
				}
			}
		}
		else {
			return super.onContextItemSelected(item);
		}
	
		return true;
	}

    /**
     * Order matters here. captionsVisible and adManager are set before the adapter exists because
     * getItem reads both, and the adapter is attached before showPage jumps to the requested
     * index. Restored state defaults to visible captions when the key is missing, while a fresh
     * start uses captionsDefault.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery88018_activity_title);
        
        if (savedInstanceState != null) {
        	captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
        	captionsVisible = captionsDefault;
        }
        
        adManager = AdManager.create(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, filter);
		
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        
        photoPager = findViewById(R.id.pager);

        // add margin between pages
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // 16 dp converted to pixels, e.g. 32 px at a density of 2.0.
        photoPager.setPageMargin( pageMargin );

        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);

        if (restoreIndexEnabled) {
        	int position = -1;
        	
        	Bundle extras = getIntent().getExtras();
        	if (extras != null) {
        		// -1 means no page was requested, and the pager stays on its first page.
        		position = extras.getInt("index_position", -1);
        	}
        	
	        if (position != -1) {
	        	photoPager.showPage(position, false);
	        }
        }

        LinearLayout adBlock = findViewById(R.id.contentAdLayout);
		// The same banner load is repeated in onDelayedAdLoad.
		AdLoader.loadBanner(this, adBlock, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    
	    menu.setHeaderTitle(R.string.photo_context_menu_title);
	    
	    if (wallpaperEnabled) {
	    	menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
	    }
	    if (shareEnabled) {
	    	menu.add(3, 0, 0, R.string.photo_context_menu_share);
	    }
	}

    /**
     * Inflates the menu, then removes the captions toggle when captionsDefault is false and the
     * wallpaper item when wallpaper is off. It then adds a share action under R.id.share, always
     * shown in the bar, which onOptionsItemSelected routes.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.photo_viewer_options_menu, menu); 

	    if (menu != null) {
	    	if (!captionsDefault) {
	    		menu.removeItem(R.id.captions);
	    	}
	    	
	    	if (!wallpaperEnabled) {
	    		menu.removeItem(R.id.set_as_wallpaper);
	    	}
	    }
	    
	    if (shareEnabled) {
		    MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
		    if (shareItem != null) {
			    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			    
			    if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
		    }
	    }
	    
	    return super.onCreateOptionsMenu(menu);
	}

    /**
     * Loads the banner into the same container onCreate uses, after the superclass handles the
     * delayed load.
     */
    @Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		LinearLayout adBlock = findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adBlock, AdConfig.Placement.CONTENT);
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();

        // Without this, the receiver registered in onCreate would outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions:
			    // Flips the shared flag and animates the current page. It then updates every other
			    // page whose fragment is still held, without animation. Positions with cleared or
			    // missing references are skipped and pick up the flag when getItem next builds
			    // them.
			    captionsVisible = !captionsVisible;
				final int currentIndex = photoPager.getCurrentItem();
			    applyCaptionState(currentIndex, captionsVisible, true);

			    for (int i = 0; i < pagerAdapter.getCount(); i++) {
				    Fragment storedFragment = null;
				    WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
				    if (fragRef != null) {
				    	storedFragment = fragRef.get();
				    }
				    PhotoViewerFragment fragment = (PhotoViewerFragment) storedFragment;
				    if (i != currentIndex && fragment != null) {
				    	fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }

			    break;
			case R.id.set_as_wallpaper:
				// Goes through the same permission check as the context menu before setAsWallpaper
				// runs.
				requestStoragePermissionAndSave();
			    break;
            case R.id.share:
				startActivity(createShareIntent(photoPager.getCurrentItem()));
                break;
			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}

    @Override
	protected void onPause() {
		super.onPause();
	}
    
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the flag again, before the superclass restores the view hierarchy.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}

    @Override
	protected void onResume() {
		super.onResume();
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (outState != null) {
			// Written under the key that onCreate and onRestoreInstanceState read back.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

    @Override
	protected void onStart() {
		super.onStart();
	}

    @Override
	protected void onStop() {
		super.onStop();
	}

    protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
}
