/*
 * Serves a page whose tiles all use the base adapter's building and click handling, with data
 * keyed by each entry's position.
 */
package com.yz.tv.appstore.position;

import android.util.SparseArray;

import com.yz.tv.app.widget.FocusedRelativeLayout;
import com.yz.tv.appstore.vo.InfoOfPosition;

import java.util.List;

public final class ListPositionAdapter extends BasePositionAdapter{
		
	private SparseArray<InfoOfPosition> positions = new SparseArray<InfoOfPosition>(
			7);

	public ListPositionAdapter(FocusedRelativeLayout container,
			List<InfoOfPosition> allDataList) {
		this.container = container;
		
		if(allDataList == null){
			throw new IllegalArgumentException();
		}
		
		// When two entries share a position, the later one replaces the earlier.
		for(InfoOfPosition data : allDataList){
			positions.put(data.getPosition(), data);
		}
	}

	@Override
	protected final InfoOfPosition getPosition(int position) {
		return positions.get(position);
	}

}
