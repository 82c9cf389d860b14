// Stand-in for the banner library's com.bigkoo.convenientbanner.OnItemClickListener: told the
// position of a clicked banner page.
package com.bigkoo.convenientbanner;

public interface OnItemClickListener {
	void onItemClick(int position);
}
