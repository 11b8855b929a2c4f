/*
 * Stand-in for Facebook's share dialog (the Facebook SDK is not served here): a plain dialog on
 * the activity showing the image, with Post (success) and Cancel (cancel). Image bytes it can't
 * decode report an error and show nothing.
 */
package facebookshare;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.velvonex.sdk.core.R;

public class ShareDialogStub {

    public interface Callback {
        void onSuccess();

        void onCancel();

        void onError(String error);
    }

    public static void show(Activity activity, byte[] image, Callback callback) {
        Bitmap bitmap = image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bitmap == null) {
            callback.onError("unreadable image");
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.jh_share_dialog);
        ((ImageView) dialog.findViewById(R.id.share_image)).setImageBitmap(bitmap);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.share_post).setOnClickListener(v -> {
            dialog.dismiss();
            callback.onSuccess();
        });
        dialog.findViewById(R.id.share_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            callback.onCancel();
        });
        dialog.show();
    }
}
