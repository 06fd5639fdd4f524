/*
 * Runs the cover-removal animation for one list row, first doing the same for any other visible
 * row that is open. Each row's state is read from its view's tag as a ListItemStatus. Animate does
 * nothing while any visible row is inTransition, so a tap during an animation is ignored.
 */
package src.safeboxfree;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

public class AnimationOrchestrator {
	private Context       m_Context;
	private ListView      m_ListView;
	private int           m_ItemPosition;
	
	public AnimationOrchestrator(Context context, ListView listView, int itemPosition) {
		m_Context = context;
		m_ListView = listView;
		m_ItemPosition = itemPosition;
	}
	public void Animate() {
		if(areSomeItemsInTransition()) 
		{
			return;
		}
		
		closeAllOtherOpened();
		
		animateSelected();
	}
	
	private void closeAllOtherOpened() {
		int firstVisiblePosition = m_ListView.getFirstVisiblePosition();
		int lastVisiblePosition = m_ListView.getLastVisiblePosition();
		for(int i = firstVisiblePosition; i<=lastVisiblePosition; i++)
		{
			if(i!=m_ItemPosition)
			{
				// getChildAt takes an index relative to the first visible row, so adapter position
				// 12 with first visible position 10 maps to child 2.
				View view = m_ListView.getChildAt(i-firstVisiblePosition);
				if(view!=null)
				{
				    ListItemStatus status = (ListItemStatus)view.getTag();
				    if(status == ListItemStatus.open)
	    			{
				    		new RemoveCoverAnimationExecutor(m_Context, view).start();
	    			}
				}
			}
		}
	}
	
	private void animateSelected() {
		int firstVisiblePosition = m_ListView.getFirstVisiblePosition();
		// If the selected row has scrolled off screen, the child lookup gives null and nothing is
		// animated.
		View selectedView = m_ListView.getChildAt(m_ItemPosition-firstVisiblePosition);
		if(selectedView!=null)
			new RemoveCoverAnimationExecutor(m_Context, selectedView).start();
	}
	
	private boolean areSomeItemsInTransition() {
		int firstVisiblePosition = m_ListView.getFirstVisiblePosition();
		int lastVisiblePosition = m_ListView.getLastVisiblePosition();
		for(int i = firstVisiblePosition; i<=lastVisiblePosition; i++)
		{
			View view = m_ListView.getChildAt(i-firstVisiblePosition);
			if(view!=null)
			{
				ListItemStatus status = (ListItemStatus)view.getTag();
				if(status==ListItemStatus.inTransition)
					return true;
			}
		}
		return false;
	}
}
