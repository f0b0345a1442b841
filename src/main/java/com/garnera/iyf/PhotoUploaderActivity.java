/*
 * Lets the user take or pick a photo, shows a scaled preview, then shrinks it to a JPEG and posts
 * it with a caption as a multipart upload to AppConfig.baseUrl. On a fresh start onPostStart
 * offers a camera-or-gallery chooser, or goes straight to the gallery when no camera is found. The
 * camera and gallery results come back through onActivityResult, which hands a file to
 * showPreview, and showPreview stores it in photoFile. The upload button runs compressImage on
 * photoFile and gives the copy to uploadPhoto, which works on a background thread and reports
 * through showLoading, hideLoading and showStatusDialog on the UI thread. isClickable is cleared
 * while an upload runs and gates both the buttons and the back key.
 */
package com.garnera.iyf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.model.TempFileHelper;
import com.garnera.net.HttpJsonClient;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class PhotoUploaderActivity extends HomeBaseActivity {

    // Layout components
    private EditText captionEdit = null;
    /**
     * Cleared by onRestart and onRestoreInstanceState; onPostStart only resizes the layout and
     * offers a photo source while this is still true.
     */
    private boolean shouldSetUp = true;
    private RelativeLayout sectionLayout = null;
    private ImageView previewImage = null;
    private ImageView loadingImage = null;
    public Vector<View> views = null;

    /**
     * Handed to the camera through EXTRA_OUTPUT so the full-size capture is written to photoFile's
     * path.
     */
    private Uri photoUri;
    /**
     * The image the upload button compresses and sends. It is set by openCamera, onActivityResult
     * and showPreview, and it stays null until one of them runs.
     */
    private File photoFile = null;

    /**
     * Turned false when onCreate receives a saved state, so a recreated screen neither calls
     * handleLowMemory nor reopens the chooser from onPostStart.
     */
    private boolean isFreshStart = true;

    ImageView cameraButton;
    private Button uploadButton;
    
    /**
     * Set false by showLoading and true by hideLoading, both on the UI thread; while false,
     * onClick ignores taps and onKeyUnhandled ignores the back key.
     */
    private boolean isClickable = true;

    private AlertDialog.Builder sourceDialogBuilder = null;
    private AlertDialog sourceDialog = null;
    /**
     * Labels for the chooser. Their index order must match the cases in its click listener: 0 is
     * camera, 1 is gallery, 2 is cancel.
     */
    private Vector<String> sourceOptions = null;

    /**
     * Created anew by each showLoading call and cancelled by hideLoading.
     */
    private RotateAnimation spinAnimation = null;

    /**
     * Rebuilt for every status dialog and set back to null when that dialog's button is pressed.
     */
    private AlertDialog.Builder messageDialogBuilder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
            setLayouts(R.layout.sliding_menu, R.layout.photoupload);
            super.onCreate(savedInstanceState);
            setSlideDuration(300);
            setMenuMode(MENU_LEFT);
            
            updateScreenMetrics();

            
            cameraButton = findViewById(R.id.cameraButton1);
        	cameraButton.setOnClickListener(this);
            
            uploadButton = findViewById(R.id.UploadBtn);
            uploadButton.setOnClickListener(this);

            previewImage = findViewById(R.id.preview);
            sectionLayout = findViewById(R.id.rl_chat_edit_section);
            captionEdit = findViewById(R.id.edTxt);
            loadingImage = findViewById(R.id.img_submit_loading);

            // A non-null bundle means the activity is being recreated, not opened for the first
            // time.
            if (savedInstanceState != null) {
                    isFreshStart = false;
            }
    }

    @Override
    protected void onRestart() {
            shouldSetUp = false;
            super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
            shouldSetUp = false;
            super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(final Configuration config) {
            Resources res = getResources(); // Change locale settings in the app.
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // The language from the session is applied before handleLowMemory, so any strings loaded
            // there use the user's chosen locale rather than the system one.
            conf.locale = new Locale(sessionManager.getLanguage());
            res.updateConfiguration(conf, dm);

            // Runs after the locale update above, and the sizes and fonts are then reapplied for
            // the new configuration.
            handleLowMemory();
            updateScreenMetrics();
            applyLayoutSizes();

            super.onConfigurationChanged(config);
    }

    @Override
    public void onPostStart() {
            // shouldSetUp is cleared by onRestart and onRestoreInstanceState. As a result, coming
            // back from the camera or gallery, or being recreated, never re-runs the setup or
            // opens the chooser again.
            if (shouldSetUp) {
                    // handleLowMemory runs only on a fresh start, while the layout sizes are
                    // applied on every pass that gets this far.
                    if (isFreshStart) {
                            handleLowMemory();
                    }
                    applyLayoutSizes();

                    if (isFreshStart) {
                            // Any exception while probing the camera or showing the chooser falls
                            // back to the gallery picker, so the user still gets a way to choose a
                            // photo.
                            try {
                                    if (hasCamera()) {
                                            showSourceChooser();
                                    }
                                    else {
                                            openGallery();
                                    }
                            }
                            catch (Exception e) {
                                    openGallery();
                                    logError(e);
                            }
                    }
            }
    }

    /**
     * Returns true when Camera.getNumberOfCameras reports at least one camera. Any exception is
     * logged and counts as no camera, which sends callers to the gallery instead.
     */
    private boolean hasCamera() {
            boolean hasCamera = false;
            try {
                    if (Camera.getNumberOfCameras() > 0) {
                            hasCamera = true;
                    }
            }
            catch (Exception e) {
                    logError(e);
            }
            return hasCamera;
    }

    private void applyLayoutSizes() {
    	
            // The Thread is only used as a Runnable here. runOnUiThread calls its run method on
            // the UI thread, and no separate thread is started.
            runOnUiThread(new Thread() {
                    public void run() {
                            try {
                                    TextView commentTextView = findViewById(R.id.tvComment);
                                    // Sizes are given in raw pixels (COMPLEX_UNIT_PX) and come
                                    // from toScaledWidth and toScaledHeight. Because of the pixel
                                    // unit, the system font-size setting does not scale them
                                    // again.
                                    commentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(14));
                                    commentTextView.setTypeface(storage.getFonts().bodyTypeface);
                                    commentTextView.setPadding(toScaledWidth(8), toScaledWidth(8), 0, toScaledWidth(8));
                                    
                                    TextView titleView = findViewById(R.id.txttitle1);
                                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(16));
                                    titleView.setTypeface(storage.getFonts().titleTypeface);
                                    titleView.setText(getString(R.string.phstrm).toUpperCase());

                            		cameraButton.getLayoutParams().width = toScaledWidth(30);
                            		cameraButton.getLayoutParams().height = toScaledWidth(30);
                            		
                                    findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
                                    findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);
                                    
                                    sectionLayout.getLayoutParams().height = toScaledHeight(50);

                                    // The caption field is AppConfig.screenWidth less
                                    // toScaledWidth(45) wide. For example, with a 720-pixel screen
                                    // and a scaled 45 of 45, it is 675 pixels wide.
                                    LinearLayout.LayoutParams captionParams = new LinearLayout.LayoutParams(AppConfig.screenWidth - toScaledWidth(45), toScaledHeight(28));
                                    captionParams.setMargins(toScaledWidth(8), 0, 0, 0);
                                    captionEdit.setLayoutParams(captionParams);
                                    captionEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
                                    captionEdit.setPadding(toScaledWidth(5), 0, 0, 0);
                                    captionEdit.setTypeface(storage.getFonts().bodyTypeface);

                                    // The same LayoutParams object is given to both the upload
                                    // button and the loading spinner, so the two have the same
                                    // size and margin when showLoading and hideLoading swap them.
                                    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(toScaledWidth(25), toScaledHeight(25));
                                    buttonParams.setMargins(toScaledWidth(5), 0, 0, 0);
                                    uploadButton.setLayoutParams(buttonParams);
                                    loadingImage.setLayoutParams(buttonParams);
                            }
                            catch (Exception e) {
                                    logError(e);
                            }
                    }
            });


    }

    /**
     * Builds a three-item list dialog. Picking the camera or gallery item launches that source.
     * The cancel item has no case, so tapping it only closes the dialog, since a tap on a list
     * item dismisses it.
     */
    private void showSourceChooser() {
            sourceDialogBuilder = new AlertDialog.Builder(this);
            sourceOptions = new Vector<String>();
            sourceOptions.addElement(getResources().getString(R.string.open_camera));
    		sourceOptions.addElement(getResources().getString(R.string.open_gallery));
    		sourceOptions.addElement(getResources().getString(R.string.cancel_small));
            CharSequence[] optionLabels = sourceOptions.toArray(new CharSequence[sourceOptions.size()]);
            sourceDialogBuilder.setItems(optionLabels, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int itemIndex) {
                            switch (itemIndex) {
                                    case 0:
                                            openCamera();
                                            break;
                                    case 1:
                                            openGallery();
                                            break;
                            }
                    }
            });
            sourceDialog = sourceDialogBuilder.create();
            // However the dialog closes, the label vector is emptied and dropped; the next
            // showSourceChooser call builds a new one.
            sourceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                            if (sourceOptions != null) {
                                    sourceOptions.removeAllElements();
                                    sourceOptions = null;
                            }
                    }
            });
            sourceDialog.show();
    }

    @Override
    public void onClick(View v) {
      // Taps are ignored while an upload is running, because showLoading clears isClickable until
      // hideLoading restores it.
      if (isClickable) {
        switch (v.getId()) {
            case R.id.cameraButton1:
                    try {
                            // Same camera-or-gallery choice as onPostStart, with the same fallback
                            // to the gallery on any exception.
                            if (hasCamera()) {
                                    showSourceChooser();
                            }
                            else {
                                    openGallery();
                            }
                    }
                    catch (Exception e) {
                            openGallery();
                            logError(e);
                    }
                    break;

            case R.id.UploadBtn:
                    // If no photo has been chosen, photoFile is null and compressImage returns
                    // null. uploadPhoto then throws inside its try, which shows the failure
                    // dialog.
                    uploadPhoto(compressImage(photoFile));
                    break;
            default:
            
        }
      }
    }

    /**
     * Builds the target file path from TempFileHelper and sets photoFile and photoUri from it. The
     * capture intent writes the picture there through EXTRA_OUTPUT, and the result returns under
     * request code 1789.
     */
    private void openCamera() {
            runOnUiThread(new Runnable() {
                    public void run() {
                            try {
                                    photoFile = new File(TempFileHelper.getTempFilePath(PhotoUploaderActivity.this));
                                    photoUri = Uri.fromFile(photoFile);

                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                                    startActivityForResult(cameraIntent, 1789);

                            }
                            catch (Exception e) {
                                    logError(e);
                            }
                    }
            });
    }

    /**
     * Asks for any image through ACTION_PICK. The chosen content URI returns under request code
     * 10024, and failures to launch are only logged.
     */
    private void openGallery() {
            try {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                    galleryIntent.setType("image/*");
                    startActivityForResult(galleryIntent, 10024);
            }
            catch (Exception e) {
                    logError(e);
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Any result other than RESULT_OK, such as the user backing out, leaves photoFile and
            // the preview unchanged.
            switch (requestCode) {
                    case 1789:
                            if (resultCode == RESULT_OK) {
                                    // The camera branch rebuilds the file from
                                    // TempFileHelper.getTempFilePath rather than reading
                                    // photoFile, so the preview uses whatever path that call
                                    // returns now.
                                    photoFile = new File(TempFileHelper.getTempFilePath(this));
                                    showPreview(photoFile);
                            }
                            break;
                    case 10024:
                            if (resultCode == RESULT_OK) {
                                    // The gallery URI is turned into a file path through the media
                                    // store. If getFileFromUri returns null, showPreview sets
                                    // photoFile to null and then fails inside its try, and that
                                    // failure is only logged.
                                    showPreview(getFileFromUri(data.getData()));
                            }
                            break;
                    default:
                              break;
            }
    }

    /**
     * Stores the file as photoFile on the calling thread, then decodes and scales it on the UI
     * thread.
     */
    private void showPreview(final File file) {
            try {
                    photoFile = file;
                    photoFile.setReadable(true);

                    runOnUiThread(new Runnable() {
                    public void run() {

                            // The result is already downsampled and turned upright according to
                            // its EXIF orientation, so the width-to-height comparison below sees
                            // the image as it will be shown.
                            Bitmap bitmap = decodeSampledBitmap(file);
                            Bitmap scaledBitmap;

                        // Landscape images are fitted to AppConfig.screenWidth across. Others are
                        // fitted to toScaledWidth(256) in height. For example, 2000x1500 with an
                        // AppConfig.screenWidth of 720 becomes 720x540.
                        if (bitmap.getWidth() > bitmap.getHeight()) {
                            float multiplyBy = (float) AppConfig.screenWidth / bitmap.getWidth();
                            float scaledHeight = bitmap.getHeight() * multiplyBy;
                            scaledBitmap = Bitmap.createScaledBitmap(bitmap, AppConfig.screenWidth, (int) scaledHeight, true);
                            previewImage.setImageBitmap(scaledBitmap);
                        } else {
                            float multiplyBy = (float) toScaledWidth(256) / bitmap.getHeight();
                            float scaledWidth = bitmap.getWidth() * multiplyBy;
                            scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) scaledWidth, toScaledWidth(256), true);
                            previewImage.setImageBitmap(scaledBitmap);
                        }
                    }
                });
            }
            catch (Exception e) {
                    logError(e);
            }
    }

    /**
     * Decodes in two passes. The first pass reads only the dimensions, and the second decodes at a
     * power-of-two sample size. The bitmap is then rotated to match its EXIF orientation. Returns
     * null on any exception.
     */
    public Bitmap decodeSampledBitmap(File imageFile) {
        Bitmap scaledBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
            // are allocated, so a large photo costs no memory at this step.
            options.inJustDecodeBounds = true;
            FileInputStream boundsInput = new FileInputStream(imageFile);
            BitmapFactory.decodeStream(boundsInput, null, options);
            boundsInput.close();

            // The sample size doubles while half of the longer side still reaches the target. For
            // example, with toScaledWidth(256) at 256 the target is 512, and a 4000x3000 photo
            // gives 4000→2000→1000, so the sample size is 4 and the decode is about 1000x750.
            int reqSize = toScaledWidth(256) * 2;
            int sampleSize = 1;
            int longerSide = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;

            while (longerSide / 2 >= reqSize) {
                sampleSize *= 2;
                longerSide /= 2;
            }
            BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
            sampledOptions.inSampleSize = sampleSize;
            FileInputStream sampledInput = new FileInputStream(imageFile);
            scaledBitmap = BitmapFactory.decodeStream(sampledInput, null, sampledOptions);
            sampledInput.close();

            // The orientation tag is read from the file itself, because decoding ignores EXIF and
            // would otherwise return a sideways bitmap. Orientations other than 90, 180 and 270,
            // such as mirrored ones, are left as decoded.
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int rotatedDegree = 0;
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedDegree = 270;
                    break;
            }

            if (rotatedDegree != 0) {
                scaledBitmap = rotateBitmap(scaledBitmap, rotatedDegree);
            }
        }
        catch (Exception e) {
            logError(e);
            scaledBitmap = null;
        }
        return scaledBitmap;
    }

    /**
     * Returns a new bitmap rotated by the given degrees with filtering on. For 90 and 270 the
     * width and height swap, such as 1000x750 becoming 750x1000.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, float rotatedDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotatedDegree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Looks up the file-system path for a media content URI through its "_data" column. Returns
     * null when the query has no rows or throws, and the cursor is closed in the finally block in
     * both cases.
     */
    public File getFileFromUri(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] columns = new String[] { "_data", MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION };

            // loadInBackground is called directly, so the query runs on the calling thread, which
            // here is the UI thread from onActivityResult.
            CursorLoader loader = new CursorLoader(this, contentUri, columns, null, null, null);
            cursor = loader.loadInBackground();

            // getColumnIndexOrThrow raises if the provider lacks a column, which lands in the
            // catch and yields null.
            int dataColumnIndex = cursor.getColumnIndexOrThrow("_data");
            int orientationIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);

            if (cursor.moveToFirst()) {
                 cursor.getString(orientationIndex);
                 return new File(cursor.getString(dataColumnIndex));
            }
        }
        catch (Exception e) {
            logError(e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Runs the whole upload on a new thread. UI changes are posted back through showLoading,
     * hideLoading and showStatusDialog, and each of those uses runOnUiThread.
     */
    public void uploadPhoto(final File file) {
            new Thread(new Runnable() {
                    public void run() {
                            try {
                                    showLoading();
                                    // A non-empty caption is UTF-8 encoded and then Base64 encoded
                                    // without line breaks so it can sit inside the file name. An
                                    // empty caption leaves that slot blank, such as 12_name_.jpg.
                                    String caption = captionEdit.getText().toString();
                                    if (caption != null && caption.length() > 0) {
                                            byte[] captionBytes = caption.getBytes("UTF-8");
                                            caption = Base64.encodeToString(captionBytes, Base64.NO_WRAP);
                                    }
                                    else {
                                            caption = "";
                                    }

                                    // The server receives the member id, the user name and the
                                    // encoded caption only through this file name, joined by
                                    // underscores.
                                    String fileName = sessionManager.getMemberId() + "_" + sessionManager.getUsername() + "_" + caption + ".jpg";
                                    String srcPath = file.getAbsolutePath();
                                    InputStream stream = null;

                                    int bytesRead, bytesAvailable, bufferSize;
                                    byte[] buffer;
                                    // The file is copied in chunks of at most 1 MiB, each sized by
                                    // what available() reports at that moment.
                                    int maxBufferSize = 1 * 1024 * 1024;
                                    String lineEnd = "\r\n";
                                    String twoHyphens = "--";
                                    String boundary = "*****";

                                    File uploadFile = new File(srcPath);
                                    FileInputStream fileInputStream = new FileInputStream(uploadFile);
                                    URL url = new URL(AppConfig.baseUrl);
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                                    conn.setDoInput(true);
                                    conn.setDoOutput(true);
                                    conn.setUseCaches(false);
                                    conn.setRequestMethod("POST");
                                    conn.setRequestProperty("Connection", "Keep-Alive");
                                    // The boundary declared here must match the delimiter lines
                                    // written to the body below, or the server cannot split the
                                    // parts.
                                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                                    DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());

                                    // The body has a single part named userfile: an opening
                                    // boundary, the disposition header, a blank line, the raw JPEG
                                    // bytes and a closing boundary followed by two hyphens.
                                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                                    outputStream.writeBytes("Content-Disposition: form-data; name=\"userfile\";filename=\"" + fileName + "\"" + lineEnd);
                                    outputStream.writeBytes(lineEnd);

                                    bytesAvailable = fileInputStream.available();
                                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                                    buffer = new byte[bufferSize];
                                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                                    // The loop ends when read returns 0 or -1, which happens once
                                    // available() reaches 0 and the requested chunk size becomes
                                    // 0.
                                    while (bytesRead > 0) {
                                      outputStream.write(buffer, 0, bufferSize);
                                      bytesAvailable = fileInputStream.available();
                                      bufferSize = Math.min(bytesAvailable, maxBufferSize);
                                      bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                                    }

                                    outputStream.writeBytes(lineEnd);
                                    outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                                    conn.connect();

                                    // The reply is unzipped when the server marks it as gzip;
                                    // otherwise the raw stream is read as is.
                                    if ((conn.getHeaderField("Content-Encoding") != null) && (conn.getHeaderField("Content-Encoding").equalsIgnoreCase("gzip"))) {
                                            stream = new GZIPInputStream(conn.getInputStream());
                            } else {
                                            stream = conn.getInputStream();
                        }

                                    if (stream != null) {
                                            String result = HttpJsonClient.readStream(stream);
                                            stream.close();

                                            // An empty reply counts as a failure, and the same
                                            // failure message is shown as for a non-success
                                            // status.
                                            if (result == null || (result != null && result.length() <= 0)) {
                                                    showStatusDialog(getString(R.string.showStatusDialog2), false);
                                            } else {
                                                    JSONObject responseJson = new JSONObject(result);
                                                    String statusCheck = responseJson.optString("check");

                                                    // Only a JSON reply whose check field equals
                                                    // success, ignoring case, is reported as success.
                                                    // That dialog's OK button then closes the screen.
                                                    if (statusCheck != null && statusCheck.equalsIgnoreCase("success")) {
                                                            showStatusDialog(getString(R.string.showStatusDialog1), true);
                                                    } else {
                                                            showStatusDialog(getString(R.string.showStatusDialog2), false);
                                                    }
                                            }
                                    }

                                    conn.disconnect();
                                    fileInputStream.close();
                                    outputStream.flush();
                                    outputStream.close();
                                    // When called from onClick, the file is the compressed copy
                                    // from compressImage, so only that temporary copy is deleted
                                    // and not the photo that was picked.
                                    file.delete();
                                    hideLoading();
                            }
                            catch (Exception e) {
                                    showStatusDialog(getString(R.string.showStatusDialog2), false);
                                    hideLoading();
                                    logError(e);
                            }
                    }
            }).start();
    }

    /**
     * Disables taps, swaps the upload button for the spinner and starts an endless linear rotation
     * about the spinner's centre, one cycle every 2000 ms.
     */
    @Override
    public void showLoading() {
            runOnUiThread(new Runnable() {
                    public void run() {
                            try {
                                    isClickable = false;
                                    uploadButton.setVisibility(View.GONE);
                                    loadingImage.setVisibility(View.VISIBLE);
                                    
                            		spinAnimation = new RotateAnimation(0, 360 * 3 + 352, 
                            			RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
                            			RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                            		spinAnimation.setInterpolator(new LinearInterpolator());
                            		spinAnimation.setRepeatCount( Animation.INFINITE ); 
                            		spinAnimation.setDuration(2000);
                            		loadingImage.setAnimation(spinAnimation);
                            		loadingImage.startAnimation(spinAnimation);
                            }
                            catch (Exception e) {
                                    logError(e);
                            }
                    }
            });
    }

    @Override
    public void hideLoading() {
            runOnUiThread(new Runnable() {
                    public void run() {
                            try {
                                    isClickable = true;
                                    // This relies on showLoading having run first to create
                                    // spinAnimation; uploadPhoto posts showLoading before any
                                    // hideLoading, so the UI thread runs them in that order.
                                    spinAnimation.cancel();
                                    loadingImage.setAnimation(null);
                                    loadingImage.setVisibility(View.GONE);
                                    uploadButton.setVisibility(View.VISIBLE);
                            }
                            catch (Exception e) {
                                    logError(e);
                                    // isClickable is restored here too, so a failure while
                                    // swapping the views cannot leave the screen ignoring taps and
                                    // the back key.
                                    isClickable = true;
                            }
                    }
            });
    }

    /**
     * Shows a cancelable message with one OK button. Only when success is true does OK also finish
     * the activity; a failure leaves the screen open so the user can try again.
     */
    private void showStatusDialog(final String message, final boolean success) {
        runOnUiThread(new Thread() {
            public void run() {
                try {
                    messageDialogBuilder = new AlertDialog.Builder(PhotoUploaderActivity.this);

                    messageDialogBuilder.setMessage(message).setCancelable(true)
                        .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                if (success) {
                                    finish();
                                }

                                dialog.cancel();
                                messageDialogBuilder = null;
                            }
                        });
                    messageDialogBuilder.create().show();
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    /**
     * Writes a JPEG copy of the image, reduced to at most 640 pixels on its longer side and turned
     * upright by EXIF, into a temp folder under the app's name on external storage. Returns null
     * on any exception.
     */
    private File compressImage(File imageFile) {
            Bitmap scaledBitmap = null;
            File tempFolder = null;
            File compressedFile = null;
            FileOutputStream out = null;

            try {
                    int rotation = 0;
                    FileInputStream boundsInput;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    boundsInput = new FileInputStream(imageFile);
                    BitmapFactory.decodeStream(boundsInput, null, options);
                    boundsInput.close();

                    int scale = 1;
                    int width = options.outWidth;
                    int height = options.outHeight;
                    int wantedWidth = 512;
                    int wantedHeight = 512;

                    if (width > wantedWidth || height > wantedHeight) {
                            // Halves while both sides stay at least 512, so the decode never drops
                            // below 512 on either side. For example, 4000x3000 gives a scale of 4
                            // and about 1000x750, but 4000x600 stops at once because 300 is under
                            // 512.
                            while (width / 2 >= wantedWidth && height / 2 >= wantedHeight) {
                                    width /= 2;
                                    height /= 2;
                                    scale *= 2;
                            }
                    }

                    BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
                    sampledOptions.inSampleSize = scale;
                    FileInputStream sampledInput = new FileInputStream(imageFile);
                    Bitmap bitmap = BitmapFactory.decodeStream(sampledInput, null, sampledOptions);
                    sampledInput.close();

                    // The check uses the tracked width and height, while the factor uses the
                    // decoded bitmap. For example, a decode of 1000x750 becomes 640x480, and
                    // 4000x600 becomes 640x96.
                    if (width > 640 || height > 640) {
                            if (width > height) {
                                    float multiplier = (float) 640 / bitmap.getWidth();
                                    float scaledHeight = bitmap.getHeight() * multiplier;
                                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, 640, (int) scaledHeight, true);
                            }
                            else {
                                    float multiplier = (float) 640 / bitmap.getHeight();
                                    float scaledWidth = bitmap.getWidth() * multiplier;
                                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) scaledWidth, 640, true);
                            }
                    }
                    else {
                            scaledBitmap = bitmap;
                    }

                    // Rotation is applied after scaling, so the 640 limit lands on the longer side
                    // as stored in the file, and the rotation works on the smaller bitmap.
                    ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                    int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    switch (exifOrientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                    rotation = 90;
                                    break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                    rotation = 180;
                                    break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                    rotation = 270;
                                    break;
                    }

                    if (rotation != 0) {
                            scaledBitmap = rotateBitmap(scaledBitmap, rotation);
                    }

                    File appFolder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
                    tempFolder = new File(appFolder, "temp");

                    if (!tempFolder.exists()) {
                            tempFolder.mkdirs();
                    }

                    // System.nanoTime gives each copy its own name, so repeated uploads do not
                    // overwrite one another in the temp folder.
                    compressedFile = new File(tempFolder, System.nanoTime() + ".jpg");
                    out = new FileOutputStream(compressedFile);
                    // The copy is written as a JPEG at quality 90 whatever the source format was;
                    // uploadPhoto deletes it after a reply has been read.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
            }
            catch (Exception e) {
                    logError(e);
                    compressedFile = null;
            }

            return compressedFile;
    }

    /**
     * The back key closes the screen with a left-to-right slide, and only while no upload is
     * running; during an upload, isClickable is false and the key is ignored.
     */
    @Override
	public void onKeyUnhandled(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (isClickable) {
        		finish();
        		overridePendingTransition(R.anim.slideinfromleft,R.anim.slideouttoright);
        	}
        }
	}
}
