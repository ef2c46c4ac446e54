/*
 * Robolectric unit tests for the web view library's helpers: ScaleTransition built in code or from
 * XML attributes, query highlighting, the string helpers from StringExtension, and MIME-type
 * lookup for files. Animations are checked by forcing every child animator to a fraction and
 * reading the view's scale back.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.extensions;

import static com.ixravio.healthelife_android.libraries.hlwebviewlibrary.extensions.StringExtension.*;
import static org.junit.Assert.*;

import android.animation.*;
import android.content.Context;
import android.text.SpannedString;
import android.text.style.BackgroundColorSpan;
import android.transition.TransitionValues;
import android.view.View;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import com.ixravio.healthelife_android.R;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.animators.ScaleTransition;
import com.ixravio.healthelife_android.model.Feature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExtensionsTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final FrameLayout root = new FrameLayout(context);
    private final View view = new View(context);

    /**
     * Assumes the animator is an AnimatorSet of ValueAnimators; otherwise the casts throw
     * ClassCastException. Setting each child to the same fraction gives the view's scale at that
     * point of the animation.
     */
    private float[] at(Animator animator, float fraction) {
        for (Animator child : ((AnimatorSet) animator).getChildAnimations()) {
            ((ValueAnimator) child).setCurrentFraction(fraction);
        }
        return new float[]{view.getScaleX(), view.getScaleY()};
    }

    private ScaleTransition fromXml(String minScale) {
        return new ScaleTransition(context, Robolectric.buildAttributeSet().addAttribute(R.attr.minScale, minScale).build());
    }

    @Test
    public void scaleTransitionFromCodeAndXml() {
        // With scaleX 2, scaleY 1 and minScale 0.5, the appear animation starts at minScale times
        // the current scale, [1, 0.5], and ends back at [2, 1].
        view.setScaleX(2f);
        var in = new ScaleTransition(0.5f).onAppear(root, view, null, null);
        assertArrayEquals(new float[]{1f, 0.5f}, at(in, 0f), 0f);
        assertArrayEquals(new float[]{2f, 1f}, at(in, 1f), 0f);
        view.setScaleX(1f);
        // From scale 1, the XML-configured disappear animation goes from [1, 1] to [0.5, 0.5].
        var out = fromXml("0.5").onDisappear(root, view, null, null);
        assertArrayEquals(new float[]{1f, 1f}, at(out, 0f), 0f);
        assertArrayEquals(new float[]{0.5f, 0.5f}, at(out, 1f), 0f);
        // Start values are captured at scale 1, and the view is then set to 0.8. The disappear
        // animation's first frame sets scaleX to 0.5, neither value.
        var start = new TransitionValues(view);
        new ScaleTransition().captureStartValues(start);
        view.setScaleX(0.8f);
        assertEquals(0.5f, at(new ScaleTransition().onDisappear(root, view, start, null), 0f)[0], 0f);
        // A negative minScale is rejected when the transition is built from XML.
        assertThrows(IllegalArgumentException.class, () -> fromXml("-1"));
    }

    @Test
    public void highlightQuery() {
        // Matching ignores case and treats the dot literally: "A.b" (0–3) and "a.B" (8–11) are
        // highlighted, "axb" is not.
        var s = highlightQueryString("A.b axb a.B", "a.b", context);
        var spans = s.getSpans(0, 11, BackgroundColorSpan.class);
        assertArrayEquals(new int[]{0, 3, 8, 11}, new int[]{s.getSpanStart(spans[0]), s.getSpanEnd(spans[0]),
                s.getSpanStart(spans[1]), s.getSpanEnd(spans[1])});
        assertEquals(2, spans.length);
        // Masking with 0x66FFFFFF caps the alpha, so an opaque primary colour gets alpha 0x66 as a
        // translucent highlight.
        assertEquals(context.getColor(R.color.brandedPrimaryColor) & 0x66FFFFFF, spans[0].getBackgroundColor());
    }

    @Test
    public void stringAndFileRules() {
        // Case, tags, the comma and the exclamation mark do not stop a match, and the hyphen still
        // matches. A removed space does not match.
        assertTrue(hasWithin("<b>Hello,</b> World!", "hello world") && hasWithin("a-b!", "a-b"));
        assertFalse(hasWithin("a b", "ab"));
        // A CRLF becomes one space and &amp; is decoded.
        assertEquals("one two &", stripHtml("one\r\ntwo &amp;"));
        assertEquals("a\nb\nc", replace(new SpannedString("a\n\nb\n\nc"), "\n\n", "\n").toString());
        // Every occurrence is replaced, not just the first.
        assertEquals("x-y-z-w", replace(new SpannedString("x--y--z--w"), "--", "-").toString());
        // Truncated JSON yields null instead of an exception.
        assertNull(deserializeJsonSafely("{\"name\":", Feature.class));
        assertEquals("*/*", FileKt.getMimeType(new File("a.zzqx")));
        assertEquals("application/pdf", FileKt.getMimeType(new File("R.PDF")));
    }
}
