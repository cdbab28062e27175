package app.barrier;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.solver.widgets.Barrier;
import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.R;

public class BarrierView extends ConstraintHelper {
  private int type;
  private int resolvedType;
  private Barrier barrierHelper;

  public BarrierView(Context context) {
    super(context);
    // The view starts out gone.
    super.setVisibility(View.GONE);
  }

  @Override
  protected void init(AttributeSet attrs) {
    super.init(attrs);
    // Created before the attribute loop, because both setType and the gone-widgets flag write into
    // it.
    barrierHelper = new Barrier();
    if (attrs != null) {
      TypedArray typedArray =
          getContext().obtainStyledAttributes(attrs, R.styleable.ConstraintLayout_Layout);
      final int N = typedArray.getIndexCount();
      for (int i = 0; i < N; i++) {
        int attr = typedArray.getIndex(i);
        if (attr == R.styleable.ConstraintLayout_Layout_barrierDirection) {
          setType(typedArray.getInt(attr, 0));
        } else if (attr == R.styleable.ConstraintLayout_Layout_barrierAllowsGoneWidgets) {
          barrierHelper.setAllowsGoneWidget(
              typedArray.getBoolean(
                  attr,
                  true));
        }
      }
      typedArray.recycle();
    }
    mHelperWidget = barrierHelper;
    validateParams();
  }

  /**
   * Sets the barrier direction. Start (5) and end (6) are resolved to left (0) or right (1)
   * depending on the layout direction.
   *
   * @param type direction of the barrier
   */
  public void setType(int type) {
    // type keeps the value as set, and resolvedType is what the helper receives; the helper must
    // already exist.
    this.type = type;
    this.resolvedType = type;

    // Right-to-left layouts map start to right and end to left, so 5 becomes 1 and 6 becomes 0;
    // other values pass through unchanged.
    final boolean isRtl = getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    if (isRtl) {
      if (this.type == 5) {
        resolvedType = 1;
      } else if (this.type == 6) {
        resolvedType = 0;
      }
    } else if (this.type == 5) {
      resolvedType = 0;
    } else if (this.type == 6) {
      resolvedType = 1;
    }

    barrierHelper.setBarrierType(resolvedType);
  }

  /**
   * Returns the barrier direction as it was set.
   *
   * @return the type of the barrier.
   */
  public int getType() {
    return this.type;
  }

  /**
   * Sets whether the barrier allows gone widgets.
   */
  public void setAllowsGoneWidget(boolean allowsGoneWidget) {
    barrierHelper.setAllowsGoneWidget(allowsGoneWidget);
  }
}
