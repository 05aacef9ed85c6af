/*
 * Builds a row of TitleSelectCellView items from the titles attribute and records the selected
 * child indexes in selectedList. A mode attribute of 1 allows multi selection, and any other value
 * allows a single selection. Each click updates selectedList and the cell highlights, sorts the
 * list, and then passes it to the OnStateChangedListener and then to clickHandler.
 * setSelectedIndex changes the selection from code without calling either listener.
 */
package com.dianping.horai.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.dianping.horai.common.R

class TitleSelectGroupCellView : RelativeLayout {
    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    private var groupLayout: LinearLayout? = null

    private var isMultiSelect: Boolean = false

    private var onStateChangedListener: OnStateChangedListener? = null

    private val selectedList = ArrayList<Int>()

    private fun initView(context: Context, attrs: AttributeSet?) {
        groupLayout = LayoutInflater.from(context).inflate(R.layout.view_title_select_cell_layout,
            this).findViewById<View>(R.id.selectCellLayout) as LinearLayout

        // attrs is null when the one-argument constructor is used, so titles may be null and the
        // forEach below is then skipped.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleSelectGroupCellView)
        val titles = typedArray.getTextArray(R.styleable.TitleSelectGroupCellView_titles)
        val mode = typedArray.getInt(R.styleable.TitleSelectGroupCellView_mode, 0)
        isMultiSelect = mode == 1
        typedArray.recycle()

        // selectedList is still empty while the cells are created, so every cell starts
        // unselected.
        titles?.forEach {
            val view = TitleSelectCellView(context)
            with(view) {
                setText(it.toString())
                setOnClickListener { view ->
                    if(isMultiSelect){
                        // The result is -1 only when groupLayout is null. In multi mode a click
                        // toggles its cell: with [1], clicking child 1 leaves [] and clicking
                        // child 3 gives [1, 3].
                        val index = groupLayout?.indexOfChild(view) ?: -1
                        if(selectedList.contains(index)){
                            selectedList.remove(index)
                            (view as TitleSelectCellView).setSelect(false)
                        }else{
                            selectedList.add(index)
                            (view as TitleSelectCellView).setSelect(true)
                        }
                    }else{
                        // resetSelectState unhighlights every cell and returns the clicked cell's
                        // index, so only the clicked cell stays selected.
                        val selectedIndex = resetSelectState(view)
                        selectedList.clear()
                        selectedList.add(selectedIndex)
                        (view as TitleSelectCellView).setSelect(true)
                    }
                    // Listeners see ascending order: clicking child 2 and then child 0 in multi
                    // mode reports [0, 2].
                    selectedList.sort()
                    onStateChangedListener?.onItemSelect(selectedList)
                    clickHandler(selectedList)
                }
            }
            val index = titles.indexOf(it)
            view.setSelect(selectedList.contains(index))
            groupLayout?.addView(view)
        }
    }

    private fun resetSelectState(childView: View): Int {
        groupLayout?.let {
            val childCount = it.childCount
            for (i in 0 until childCount) {
                (it.getChildAt(i) as TitleSelectCellView).setSelect(false)
            }
        }
        return groupLayout?.indexOfChild(childView) ?: -1
    }

    /**
     * Selects a cell from code and notifies no listener. Single mode clears every cell and the
     * list first; multi mode adds the index to the current selection without sorting.
     */
    fun setSelectedIndex(index: Int) {
        if(!isMultiSelect) {
             selectedList.clear()
             groupLayout?.let {
                val childCount = it.childCount
                for (i in 0 until childCount) {
                    (it.getChildAt(i) as TitleSelectCellView).setSelect(false)
                }
            }
        }
        val view = groupLayout?.getChildAt(index) as TitleSelectCellView?
        view?.setSelect(true)
        if(!selectedList.contains(index)) {
            selectedList.add(index)
        }
    }

    /**
     * The first selected index, or -1 when none; setting it works like setSelectedIndex.
     */
    var selectedIndex: Int
        /**
         * Returns the first entry. After a click this is the lowest index, but setSelectedIndex
         * appends unsorted in multi mode: [1, 3] followed by setSelectedIndex(0) gives [1, 3, 0],
         * which still returns 1.
         */
        @JvmName("selectedIndex") get() = if (selectedList.isEmpty()) -1 else selectedList[0]
        @JvmName("selectedIndex") set(index) = setSelectedIndex(index)

    /**
     * Called on each click, after the OnStateChangedListener; it starts as a no-op.
     */
    var clickHandler: (List<Int>) -> Unit = {}

    /**
     * Replaces only clickHandler. A listener set through the interface overload stays active, so
     * both receive the same click.
     */
    fun setOnStateChangedListener(handler: (List<Int>) -> Unit) {
        clickHandler = handler
    }


    interface OnStateChangedListener {
        fun onItemSelect(selectedList: List<Int>)
    }

    fun setOnStateChangedListener(onStateChangedListener: OnStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener
    }
}
