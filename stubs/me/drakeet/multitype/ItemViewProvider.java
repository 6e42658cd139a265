// Stand-in for MultiType 2.x's ItemViewProvider (me.drakeet.multitype): the old name of 3.x's ItemViewBinder, whose
// onCreateViewHolder(LayoutInflater, ViewGroup) and onBindViewHolder(VH, T) the providers override.
package me.drakeet.multitype;

import android.support.v7.widget.RecyclerView;

public abstract class ItemViewProvider<T, VH extends RecyclerView.ViewHolder> extends ItemViewBinder<T, VH> {
}
