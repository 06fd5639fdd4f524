/*
 * Runs a two-stage open and close animation on one list item view, keeping its status in the
 * view's tag. Opening plays the cover's open animation, and when it ends, a height animation
 * doubles the item; closing halves the height first and then plays the cover's close animation.
 * Listeners chain the stages, setting the tag to inTransition when a sequence starts and to open
 * or closed when it ends. start ignores calls while the tag is inTransition, and it does nothing
 * when the tag holds no status.
 */
package src.safeboxfree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class RemoveCoverAnimationExecutor 
{
	private Context m_Context;
	private View m_ListItem;
	private FrameLayout m_Cover;
	/**
	 * Opening multiplies and closing divides the current height by this factor, so 80 px grows to
	 * 160 px and then shrinks back to 80 px.
	 */
	private int m_ListViewExpansionFactor = 2;
	/**
	 * Duration in milliseconds of each height animation; the cover animations take their timing
	 * from the R.anim resources.
	 */
	private int m_AnimationStepTime = 400;
	private class AnimationListenerBase implements Animation.AnimationListener
	{
		@Override
		public void onAnimationStart(Animation animation) 
		{
		}

		@Override
		public void onAnimationEnd(Animation animation) 
		{
		}

		@Override
		public void onAnimationRepeat(Animation animation) 
		{
		}
	}
	
	/**
	 * Marks the item busy as soon as the cover starts moving, and starts the height expansion once
	 * the cover animation ends.
	 */
	private class CoverOpenListener extends AnimationListenerBase
	{
		@Override
		public void onAnimationStart(Animation animation) 
		{
			setStatus(ListItemStatus.inTransition);
		}
		
		@Override
		public void onAnimationEnd(Animation animation) 
		{
			startListItemOpen();
		}
	}
	
	/**
	 * Ends a close sequence; the status returns to closed only after the cover finishes.
	 */
	private class CoverCloseListener extends AnimationListenerBase
	{
		@Override
		public void onAnimationEnd(Animation animation) 
		{
			setStatus(ListItemStatus.closed);
		}							
	}
	
	/**
	 * Ends an open sequence once the height expansion finishes.
	 */
	private class ListItemOpenListener extends AnimationListenerBase
	{
		@Override
		public void onAnimationEnd(Animation animation) 
		{
			setStatus(ListItemStatus.open);
		}
	}
	
	/**
	 * Starts a close sequence by marking the item busy, and plays the cover close once the height
	 * has shrunk.
	 */
	private class ListItemCloseListener extends AnimationListenerBase
	{
		@Override
		public void onAnimationStart(Animation animation) 
		{
			setStatus(ListItemStatus.inTransition);
		}
		
		@Override
		public void onAnimationEnd(Animation animation) 
		{
			startCoverClose();
		}							
	}
	
	public RemoveCoverAnimationExecutor(Context context, View listItem)
	{
		m_Context = context;
		m_ListItem = listItem;
		m_Cover = m_ListItem.findViewById(R.id.li_cover);
	}

	public void start() 
	{
		// inTransition matches neither branch, so taps during an animation have no effect.
		if (getStatus() == ListItemStatus.closed) 
		{
			startCoverOpen();
		}
		else if (getStatus() == ListItemStatus.open) 
		{
			startListItemClose();
		}
	}

	private void startCoverOpen() 
	{
		Animation openAnimation = getCoverOpenAnimation();
		m_Cover.setAnimation(openAnimation);
		m_Cover.startAnimation(openAnimation);
	}

	private void startListItemOpen() 
	{
		int startHeight = m_ListItem.getHeight();
		// Measured when the cover finishes, so an 80 px item gets a target of 160 px.
		int targetHeight = startHeight * m_ListViewExpansionFactor;
		Animation openAnimation = getListItemOpenAnimation(m_ListItem, startHeight, targetHeight);
		m_ListItem.setAnimation(openAnimation);
		m_ListItem.startAnimation(openAnimation);
	}

	private void startListItemClose() 
	{
		int startHeight = m_ListItem.getHeight();
		// Uses the current, expanded height, so 160 px shrinks back to 80 px.
		int targetHeight = startHeight / m_ListViewExpansionFactor;
		Animation closeAnimation = getListItemCloseAnimation(m_ListItem, startHeight, targetHeight);
		m_ListItem.setAnimation(closeAnimation);
		m_ListItem.startAnimation(closeAnimation);
	}
	
	private void startCoverClose() 
	{
		Animation closeAnimation = getCoverCloseAnimation();
		m_Cover.setAnimation(closeAnimation);
		m_Cover.startAnimation(closeAnimation);
	}

	public Animation getCoverOpenAnimation()
	{
		Animation openAnimation = AnimationUtils.loadAnimation(m_Context,R.anim.open);
		openAnimation.setAnimationListener(new CoverOpenListener());
		return openAnimation;
	}
	
	public Animation getCoverCloseAnimation()
	{
		Animation closeAnimation = AnimationUtils.loadAnimation(m_Context, R.anim.close);
		closeAnimation.setAnimationListener(new CoverCloseListener());
		return closeAnimation;
	}

	public Animation getListItemOpenAnimation(View listItemView, int startHeight, int targetHeight) 
	{
	    Animation heightOpenAnimation = new HeightAnimation(listItemView,startHeight, targetHeight);
	    heightOpenAnimation.setDuration(m_AnimationStepTime);
		heightOpenAnimation.setAnimationListener(new ListItemOpenListener());	
		return heightOpenAnimation;
	}

	public Animation getListItemCloseAnimation(View v, int startHeight, int targetHeight) 
	{
		Animation closeAnimation = new HeightAnimation(v,startHeight, targetHeight);
		closeAnimation.setDuration(m_AnimationStepTime);
		closeAnimation.setAnimationListener(new ListItemCloseListener());	
		return closeAnimation;
	}
	
	private class HeightAnimation
	extends Animation 
	{
		View m_View;
		int m_StartHeight;
		int m_TargetHeight;
	
	    public HeightAnimation(View v, int originalHeight, int targetHeight) 
	    {
	    	m_View = v;
	    	m_StartHeight = originalHeight;
	        m_TargetHeight = targetHeight;
	    }
	
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) 
		{
		    ViewGroup.LayoutParams lp = m_View.getLayoutParams();
		    // Linear in the interpolated time: going from 80 to 160 px, at 0.25 the height is 80 +
		    // 80 × 0.25 = 100 px; the int cast drops any fraction.
		    int newHeight = (int) (m_StartHeight + (m_TargetHeight - m_StartHeight) * interpolatedTime);
		    lp.height = newHeight;
		    // Setting the height in LayoutParams alone does not re-measure the view; requestLayout
		    // makes the new height take effect.
		    m_View.requestLayout();
		}
		
		@Override
		public boolean willChangeBounds() 
		{
		    return true;
		}
	}


	private void setStatus(ListItemStatus status) 
	{
		// The status is kept in the view's tag, so it stays with the view rather than with this
		// executor.
		m_ListItem.setTag(status);
	}

	private ListItemStatus getStatus() 
	{
		return (ListItemStatus)m_ListItem.getTag();
	}
}
