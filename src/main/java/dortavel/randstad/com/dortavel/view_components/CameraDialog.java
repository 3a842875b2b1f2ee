/*
 * Shows a full-screen CameraX preview inside a dialog and takes a JPEG into the shared MediaStore
 * images collection. The user can switch lens, cycle the flash, pinch to zoom and tap to focus,
 * then review the photo and report the result through CameraCallback. onCreateView looks up the
 * views, wires the review buttons and calls startCamera, which gets the camera provider
 * asynchronously and hands it to bindPreview. bindPreview binds the use cases and installs the
 * camera controls and the capture handler. The fields camera, imageCapture, imageUri, lensFacing
 * and currentFlashMode are shared by these steps, and switchMode flips the layout between live
 * camera and captured-image review.
 */
package dortavel.randstad.com.dortavel.view_components;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.impl.utils.Exif;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dortavel.randstad.com.dortavel.R;

import app.util.AppUtils;
import app.util.SessionUtils;

public class CameraDialog extends KupDialogFragment {
    /**
     * Values passed to switchMode: MODE_CAMERA shows the live preview and the shutter, and
     * MODE_PREVIEW shows the captured image with the redo and confirm buttons.
     */
    private static final int MODE_CAMERA = 0;
    private static final int MODE_PREVIEW = 1;
    /**
     * Single background thread on which takePicture delivers its save callbacks, which is why
     * those callbacks post UI work back with runOnUiThread; it is shut down in onDestroy.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Replaced on every bindPreview and null until the first bind completes; toggleFlashMode does
     * nothing while it is null.
     */
    ImageCapture imageCapture = null;
    Camera camera = null;
    /**
     * Content URI of the last saved photo: written on the executor thread in onImageSaved, cleared
     * by switchMode(MODE_CAMERA), and read by the confirm button.
     */
    Uri imageUri = null;
    /**
     * Kept across rebinds so that switching lens reapplies the flash mode the user last chose.
     */
    int currentFlashMode = ImageCapture.FLASH_MODE_AUTO;
    /**
     * Compared by reference in toggleCamera, so it must hold one of the two CameraSelector
     * constants.
     */
    CameraSelector lensFacing = CameraSelector.DEFAULT_BACK_CAMERA;

    PreviewView mPreviewView;
    ConstraintLayout constraintPreview;
    ImageButton btnToggleCamera, btnToggleFlash, captureImage, redoImage, confirmImage;
    ImageView imageViewPreview;

    public CameraDialog() {
    }

    /**
     * The back button reports onCameraClosed, with no image result, to a callback if one is
     * present, then dismisses.
     */
    private void setActionbar(View v) {
        ImageButton ibth_back = v.findViewById(R.id.ibth_back);

        ibth_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CameraCallback callback = (CameraCallback) getCallback();
                if (callback != null) {
                    callback.onCameraClosed();
                }
                dismiss();
            }
        });
    }

    /**
     * Called after each bind, because the detector and listeners act on the newly bound camera; it
     * does nothing if binding produced no camera. The flash button is shown only when the bound
     * camera reports a flash unit, so switching to a lens without one hides it.
     */
    private void setupCameraControls() {
        if (camera != null) {
            CameraInfo cameraInfo = camera.getCameraInfo();
            pinchToZoomDetector = new ScaleGestureDetector(mContext, pinchToZoomListener);
            mPreviewView.setOnTouchListener(tapToFocus);

            btnToggleCamera.setOnClickListener(null);
            btnToggleCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCamera();
                }
            });

            // only set up toggle flash button when flash unit exists
            if (cameraInfo.hasFlashUnit()) {
                btnToggleFlash.setVisibility(View.VISIBLE);
                btnToggleFlash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleFlashMode();
                    }
                });

            } else {
                btnToggleFlash.setVisibility(View.GONE);
                btnToggleFlash.setOnClickListener(null);
            }
        }
    }

    ScaleGestureDetector pinchToZoomDetector;
    /**
     * Multiplies the current zoom ratio by the gesture's incremental scale factor. For example, a
     * pinch that spreads the fingers by 10% at ratio 2.0 requests 2.2.
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener pinchToZoomListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (camera != null) {
                CameraInfo cameraInfo = camera.getCameraInfo();
                float currZoomRatio = cameraInfo.getZoomState().getValue().getZoomRatio();
                float zoom = detector.getScaleFactor() * currZoomRatio;

                camera.getCameraControl().setZoomRatio(zoom);
            }
            // Returning true tells the detector the factor was consumed, so the next factor is
            // measured from this event rather than accumulated.
            return true;
        }
    };

    /**
     * Gets the process-wide camera provider asynchronously; the listener runs on the main
     * executor. unbindAll releases whatever the previous call bound, which is also how
     * toggleCamera rebinds with a new lens.
     */
    private void startCamera() {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(mContext);

        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    cameraProvider.unbindAll();
                    bindPreview(cameraProvider);
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    // If the provider fails to load, the dialog stays open with no bound camera
                    // and the user sees a generic file-access error.
                    AppUtils.showAlert(
                            mContext,
                            mContext.getString(R.string.error),
                            mContext.getString(R.string.accesstofile),
                            mContext.getString(R.string.ok),
                            0,
                            false
                    );
                }
            }
        }, ContextCompat.getMainExecutor(mContext));
    }

    /**
     * Any mode value other than the two constants leaves the views unchanged.
     */
    private void switchMode(int mode) {
        switch (mode) {
            case MODE_CAMERA:
                imageViewPreview.setVisibility(View.GONE);
                redoImage.setVisibility(View.GONE);
                confirmImage.setVisibility(View.GONE);

                constraintPreview.setVisibility(View.VISIBLE);
                captureImage.setVisibility(View.VISIBLE);
                // Clearing the URI here means that confirming after a redo never returns the photo
                // that was discarded.
                imageUri = null;
                break;

            case MODE_PREVIEW:
                imageViewPreview.setVisibility(View.VISIBLE);
                redoImage.setVisibility(View.VISIBLE);
                confirmImage.setVisibility(View.VISIBLE);

                constraintPreview.setVisibility(View.GONE);
                captureImage.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Flips between the front and back selectors and rebinds through startCamera; exceptions
     * thrown synchronously by startCamera are ignored.
     */
    private void toggleCamera() {
        if (lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
            lensFacing = CameraSelector.DEFAULT_BACK_CAMERA;
        } else if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            lensFacing = CameraSelector.DEFAULT_FRONT_CAMERA;
        }

        try {
            startCamera();
        } catch (Exception e) {
        }
    }

    /**
     * Cycles AUTO, ON, OFF and back to AUTO, applies the new mode to the current capture use case,
     * and sets the button icon to match the new mode.
     */
    private void toggleFlashMode() {
        if (imageCapture == null) return;
        switch (currentFlashMode) {
            case ImageCapture.FLASH_MODE_AUTO:
                currentFlashMode = ImageCapture.FLASH_MODE_ON;
                imageCapture.setFlashMode(currentFlashMode);
                btnToggleFlash.setImageDrawable(mContext.getDrawable(R.drawable.ic_camera_flash_on_white));
                break;
            case ImageCapture.FLASH_MODE_ON:
                currentFlashMode = ImageCapture.FLASH_MODE_OFF;
                imageCapture.setFlashMode(currentFlashMode);
                btnToggleFlash.setImageDrawable(mContext.getDrawable(R.drawable.ic_camera_flash_off_white));
                break;
            case ImageCapture.FLASH_MODE_OFF:
                currentFlashMode = ImageCapture.FLASH_MODE_AUTO;
                imageCapture.setFlashMode(currentFlashMode);
                btnToggleFlash.setImageDrawable(mContext.getDrawable(R.drawable.ic_camera_flash_auto_white));
                break;
        }
    }

    /**
     * Every touch goes to the pinch detector first. Tap-to-focus starts only when a finger lifts,
     * at the lift position converted by the preview's metering point factory. The listener returns
     * true, so the preview consumes all touches.
     */
    private View.OnTouchListener tapToFocus = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (camera != null) {
                pinchToZoomDetector.onTouchEvent(event);

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    MeteringPoint point = mPreviewView.getMeteringPointFactory().createPoint(event.getX(), event.getY());
                    FocusMeteringAction action = new FocusMeteringAction.Builder(point).build();
                    camera.getCameraControl().startFocusAndMetering(action);
                }
            }

            return true;
        }


    };

    /**
     * Builds a fresh Preview, ImageAnalysis and ImageCapture each time and binds them to this
     * fragment's lifecycle, so the camera closes when the dialog is destroyed. The capture use
     * case takes the display's current rotation and the remembered flash mode. mContext must be a
     * KupBaseAppCompatActivity for the casts here and in the callbacks.
     */
    void bindPreview(ProcessCameraProvider cameraProvider) {
        if (camera != null) {
            camera = null;
            imageCapture = null;
        }

        Preview preview = new Preview.Builder().build();
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();
        imageCapture = new ImageCapture.Builder()
                .setTargetRotation(((KupBaseAppCompatActivity) mContext).getWindowManager().getDefaultDisplay().getRotation())
                .setFlashMode(currentFlashMode)
                .build();

        preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());

        camera = cameraProvider.bindToLifecycle(this, lensFacing, preview, imageAnalysis, imageCapture);
        setupCameraControls();

        // The shutter listener reads the imageCapture field at click time, so it uses the most
        // recently bound capture use case.
        captureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("RestrictedApi")
            public void onClick(View v) {
                // Produces a display name of the form camera_ followed by a 14-digit
                // year-to-second timestamp, so two shots in the same second ask for the same
                // display name.
                String fileName = "camera" + "_" + AppUtils.formatDate(new Date(), "yyyyMMddHHmmss");

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // RELATIVE_PATH exists only from API 29, so older devices save into the
                // collection's default location.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Example App");
                }
                ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(
                        mContext.getContentResolver(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues
                ).build();

                // Both callbacks run on the single-thread executor, not the main thread.
                imageCapture.takePicture(outputFileOptions, executor, new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                        final Uri savedUri = outputFileResults.getSavedUri();
                        imageUri = savedUri;

                        ((KupBaseAppCompatActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Uri fileUri = null;

                                try {
                                    // The saved content URI is turned into a file-system path so
                                    // the EXIF data and the bitmap can be read from the file.
                                    fileUri = Uri.parse(SessionUtils.getFilePathFromUri(mContext, savedUri));
                                } catch (URISyntaxException e) {
                                    AppUtils.showAlert(
                                            mContext,
                                            mContext.getString(R.string.error),
                                            mContext.getString(R.string.accesstofile),
                                            mContext.getString(R.string.ok),
                                            0,
                                            false
                                    );

                                    return;
                                }

                                File imageFile = new File(fileUri.toString());

                                int rotation;
                                try {
                                    // The rotation in degrees from the EXIF orientation is applied
                                    // to the ImageView rather than to the pixels, so the saved
                                    // file itself is not rotated.
                                    rotation = Exif.createFromFile(imageFile).getRotation();
                                } catch (IOException e) {
                                    AppUtils.showAlert(
                                            mContext,
                                            mContext.getString(R.string.error),
                                            mContext.getString(R.string.accesstofile),
                                            mContext.getString(R.string.ok),
                                            0,
                                            false
                                    );

                                    return;
                                }

                                // Decodes the full-resolution file without downsampling.
                                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                                imageViewPreview.setImageBitmap(bitmap);
                                imageViewPreview.setRotation(rotation);

                                // The switch to review happens only here. A failure above leaves
                                // the dialog in camera mode, although imageUri was already set on
                                // the executor thread.
                                switchMode(MODE_PREVIEW);
                            }
                        });
                    }

                    @Override
                    public void onError(ImageCaptureException exception) {
                        // A failed capture shows only an alert, and the dialog stays in camera
                        // mode so the user can shoot again.
                        exception.printStackTrace();
                        ((KupBaseAppCompatActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showAlert(
                                        mContext,
                                        mContext.getString(R.string.error),
                                        mContext.getString(R.string.accesstofile),
                                        mContext.getString(R.string.ok),
                                        0,
                                        false
                                );
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Views must be looked up before startCamera, because bindPreview and setupCameraControls use
     * them when the provider arrives; switchMode then sets the initial camera-mode visibility.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_camera, container, false);

        mPreviewView = v.findViewById(R.id.preview);
        imageViewPreview = v.findViewById(R.id.imageViewPreview);
        constraintPreview = v.findViewById(R.id.constraintPreview);
        btnToggleCamera = v.findViewById(R.id.btnToggleCamera);
        btnToggleFlash = v.findViewById(R.id.btnToggleFlash);
        captureImage = v.findViewById(R.id.captureImage);

        redoImage = v.findViewById(R.id.redoImage);
        confirmImage = v.findViewById(R.id.confirmImage);

        redoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(MODE_CAMERA);
            }
        });

        // Confirm delivers the URI when one is stored; otherwise it alerts and reports
        // onImageCaptureFailed. In both cases onCameraClosed follows, and with no callback the
        // dialog just dismisses.
        confirmImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraCallback callback = (CameraCallback) getCallback();
                if (callback != null) {
                    if (imageUri != null) {
                        callback.onImageCaptured(imageUri);
                    } else {
                        AppUtils.showAlert(
                                mContext,
                                mContext.getString(R.string.error),
                                mContext.getString(R.string.accesstofile),
                                mContext.getString(R.string.ok),
                                0,
                                false
                        );

                        callback.onImageCaptureFailed();
                    }


                    callback.onCameraClosed();
                }

                dismiss();
            }
        });

        setActionbar(v);
        startCamera();
        switchMode(MODE_CAMERA);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Executors.newSingleThreadExecutor returns an ExecutorService, so this check holds and
        // the capture thread stops after any queued tasks finish.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
    }

    /**
     * Implemented by whatever getCallback returns; both exits through the back and confirm buttons
     * end with onCameraClosed when a callback is present.
     */
    public interface CameraCallback {
        void onImageCaptured(Uri imageUri);
        void onImageCaptureFailed();
        void onCameraClosed();
    }
}
