package welsalio.free;

import android.support.v4.view.ViewPager;
import android.view.View;

// Gives page turns depth: a page leaving to the left slides away as usual, while a page
// leaving to the right stays where it is, fading and shrinking as if it sank below the next.
public class DepthPageTransformer implements ViewPager.PageTransformer {
	
	private static final float MIN_SCALE = 0.75f;
	
	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			// Off screen on either side
			page.setAlpha(0);
		} else if (position <= 0) {
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			// Cancels the pager's own slide, so the page stays put while it fades and shrinks
			page.setAlpha(1 - position);
			page.setTranslationX(page.getWidth() * -position);
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
