/*
 * Builds the view tree for an in-app image message. a() inflates the layout, stores its root,
 * content root, image and collapse button in fields, and wires the click and dismiss listeners.
 * f(), c() and e() return those fields, so they are null until a() has run.
 */
package dalteza;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import com.google.firebase.inappmessaging.display.R;
import com.google.firebase.inappmessaging.display.internal.layout.FiamFrameLayout;
import com.google.firebase.inappmessaging.model.MessageType;

import java.util.Map;

/** Image-only Fiam layout. */
public class ImageModalLayout extends bn2 {

    public FiamFrameLayout layoutRoot;
    public ViewGroup contentRoot;
    public ImageView imageView;
    public Button collapseButton;

    public ImageModalLayout(sm2 fiamWindowManager, LayoutInflater inflater, InAppMessage message) {
        super(fiamWindowManager, inflater, message);
    }

    @Override
    public ViewTreeObserver.OnGlobalLayoutListener a(
            Map<InAppMessageAction, View.OnClickListener> listenerMap, final View.OnClickListener dismissListener) {
        final View contentView = c_2.inflate(R.layout.image, null);
        layoutRoot = (FiamFrameLayout) contentView.findViewById(R.id.image_root);
        contentRoot = (ViewGroup) contentView.findViewById(R.id.image_content_root);
        imageView = (ImageView) contentView.findViewById(R.id.image_view);

        collapseButton = (Button) contentView.findViewById(R.id.collapse_button);

        imageView.setMaxHeight(b_3.d());
        imageView.setMaxWidth(b_3.e());

        // Only IMAGE_ONLY messages are cast to av2; for other types no image visibility or click
        // listener is set here.
        if (a.e().equals(MessageType.IMAGE_ONLY)) {
            av2 modeImageMessage = (av2) a;
            // The image is shown only when c() is non-null and c().a() is non-empty; an empty
            // string gives GONE.
            Boolean validImage = modeImageMessage.c() != null
                    && !TextUtils.isEmpty(modeImageMessage.c().a());
            imageView.setVisibility(validImage ? View.VISIBLE : View.GONE);
            // The listener is looked up by the message's f() value; with no map entry, Map.get
            // returns null and no listener is attached.
            imageView.setOnClickListener(listenerMap.get(modeImageMessage.f()));
        }
        // The root and the collapse button share the same dismiss listener.
        layoutRoot.setDismissListener(dismissListener);

        collapseButton.setOnClickListener(dismissListener);

        // Returns null, so no global layout listener is handed back to the caller.
        return null;
    }

    @Override
    public ViewGroup f() {
        return layoutRoot;
    }

    @Override
    public View c() {
        return contentRoot;
    }

    @Override
    public ImageView e() {
        return imageView;
    }
}
