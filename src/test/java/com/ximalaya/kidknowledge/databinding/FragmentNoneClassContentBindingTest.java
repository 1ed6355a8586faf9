package com.ximalaya.kidknowledge.databinding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.ShapedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A generated binding maps its tagged layout's views and runs its pending bindings on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class FragmentNoneClassContentBindingTest {

    @Test
    public void mapsTaggedViewsAndRebindsAfterInvalidate() {
        Context context = RuntimeEnvironment.getApplication();
        ConstraintLayout root = new ConstraintLayout(context);
        root.setTag("layout/fragment_none_class_content_0");
        ShapedImageView cover = new ShapedImageView(context);
        cover.setId(R.id.iv_cover);
        TextView title = new TextView(context);
        title.setId(R.id.textView9);
        TextView subtitle = new TextView(context);
        subtitle.setId(R.id.textView10);
        root.addView(cover);
        root.addView(title);
        root.addView(subtitle);

        FragmentNoneClassContentBinding binding = new FragmentNoneClassContentBindingImpl(null, root);

        assertSame(root, binding.rootLayout);
        assertSame(cover, binding.coverImage);
        assertSame(title, binding.titleText);
        assertSame(subtitle, binding.subtitleText);
        assertNull(root.getTag());
        assertSame(binding, DataBindingUtil.getBinding(root));

        assertTrue(binding.hasPendingBindings());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.hasPendingBindings());

        binding.invalidateAll();
        assertTrue(binding.hasPendingBindings());
        binding.executePendingBindings();
        assertFalse(binding.hasPendingBindings());
    }
}
