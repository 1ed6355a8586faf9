/*
 * Hosts the discover screen: a ViewPager of four child pages under an icon-only tab strip, plus a
 * search button. onCreateView builds the presenter, the pager adapter and the custom tab views.
 * Page changes reach setSelectedPosition through pageListener. It switches the previous tab to its
 * normal icon and shrinks it, then switches the new tab to its selected icon and enlarges it.
 * selectedPosition is the shared state, with -1 meaning no tab has been selected yet. Icons are
 * loaded only while the Glide request manager exists, which is from onCreate until onDestroy.
 */
package com.ximalaya.kidknowledge.pages.discover;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Property;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2;
import com.ximalaya.kidknowledge.pages.discover.book.fragment.BookListFragment;
import com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment.GoodCourseFragment;
import com.ximalaya.kidknowledge.pages.discover.inner.InnerCourseFragment;
import com.ximalaya.kidknowledge.pages.discover.recommmand.RecommendFragment;
import com.ximalaya.kidknowledge.utils.DpConverter;
import com.ximalaya.kidknowledge.widgets.TitleBar;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.util.Objects;

/**
 * 发现 fragment
 */
@Route(paths = DiscoverFragment.ROUTE_FIND)
public class DiscoverFragment extends BaseLoaderFragment2
    implements View.OnClickListener, DiscoverContract.View2, LoadablePage {

  public static final String ROUTE_FIND = "find";

  private static final String TAG = DiscoverFragment.class.getSimpleName();

  /**
   * Drives the adapter's page count, the size of tabViews and the pager's offscreen limit, so all
   * three must stay in step with the four pages the adapter and icon switches handle.
   */
  private static final int TAB_COUNT = 4;

  private TabPagerAdapter pagerAdapter;

  private ViewPager viewPager;

  private SmartTabLayout tabLayout;

  private DiscoverContract.Presenter presenter;

  private RecommendFragment recommendFragment;
  private GoodCourseFragment goodCourseFragment;
  private BookListFragment bookListFragment;
  private InnerCourseFragment innerCourseFragment;

  private ImageView searchIcon;
  private LinearLayout[] tabViews = new LinearLayout[TAB_COUNT];
  /**
   * Icon height in dp; createTabView converts it to pixels.
   */
  private final int iconSize = 16;
  /**
   * Scale factor a selected tab grows to; the show animator runs from 1 to this value and the hide
   * animator runs back.
   */
  private final float selectedScale = 1.5f;
  private static final int STATE_SELECTED = 1;
  private static final int STATE_NORMAL = 2;

  /**
   * Cached scale animators, kept so consecutive tab changes can reuse one instance instead of
   * allocating new sets.
   */
  @Nullable private Animator showAnimator;
  @Nullable private Animator hideAnimator;
  @Nullable private RequestManager glideManager;

  /**
   * Index of the highlighted tab; -1 until onViewCreated selects the first page.
   */
  private int selectedPosition = -1;

  @Override public void setPresenter(DiscoverContract.Presenter presenter) {
    attachPresenter(presenter);
  }

  /**
   * Reused for every tab unless it is still running, in which case a new one is created; the old
   * target is cleared here, and animateTab sets the new one before starting.
   */
  @NonNull private Animator getShowAnimator() {
    // A running animator cannot be retargeted mid-flight without disturbing the tab it is scaling,
    // so a fresh set is built in that case. A finished or idle one is reused with its old target
    // detached.
    if (showAnimator == null || showAnimator.isStarted()) {
      showAnimator = createScaleAnimator(1f, selectedScale);
    } else {
      showAnimator.setTarget(null);
    }
    return showAnimator;
  }

  /**
   * Same reuse rule as getShowAnimator, for the shrink from selectedScale back to 1.
   */
  @NonNull private Animator getHideAnimator() {
    if (hideAnimator == null || hideAnimator.isStarted()) {
      hideAnimator = createScaleAnimator(selectedScale, 1f);
    } else {
      hideAnimator.setTarget(null);
    }
    return hideAnimator;
  }

  /**
   * Maps a tab state to its animator and clears the target, so a reused animator never still
   * points at the tab it scaled last time.
   */
  private Animator getTabAnimator(int tabState) {
    Animator animator;
    switch (tabState) {
      case STATE_SELECTED:
        animator = getShowAnimator();
        break;
      case STATE_NORMAL:
        animator = getHideAnimator();
        break;
      default:
        throw new IllegalArgumentException("Unknown Tab State.");
    }
    animator.setTarget(null);
    return animator;
  }

  /**
   * Tabs that the layout cannot return are skipped, so an index such as the initial -1 only
   * animates if a view comes back for it.
   */
  private void animateTab(int position, int state) {
    View tabView = tabLayout.getTabAt(position);
    if (tabView == null) return;
    Animator animator = getTabAnimator(state);
    animator.setTarget(tabView);
    animator.start();
  }

  @NonNull
  private AnimatorSet createScaleAnimator(float startScale, float endScale) {
    Animator scaleX = createPropertyAnimator(View.SCALE_X, startScale, endScale);
    Animator scaleY = createPropertyAnimator(View.SCALE_Y, startScale, endScale);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(scaleX, scaleY);
    return animatorSet;
  }

  /**
   * The animator has no target yet; animateTab attaches the tab view just before starting it.
   */
  private Animator createPropertyAnimator(@NonNull Property property, float startScale, float endScale) {
    ObjectAnimator animator = new ObjectAnimator();
    animator.setProperty(Objects.requireNonNull(property));
    animator.setFloatValues(startScale, endScale);
    return animator;
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  /**
   * Re-selecting the current position is a no-op, which also stops onViewCreated and
   * onPageSelected from replaying the animation for the same tab. For example, going from 0 to 2
   * shrinks tab 0 and enlarges tab 2.
   */
  public void setSelectedPosition(int position) {
    int lastPosition = selectedPosition;
    if (position == lastPosition) return;
    selectedPosition = position;
    updateTabs(lastPosition, selectedPosition);
  }

  /**
   * The old tab is reset before the new one is highlighted. On the first call the old position is
   * -1.
   */
  private void updateTabs(int lastPosition, int position) {
    updateTab(lastPosition, STATE_NORMAL);
    updateTab(position, STATE_SELECTED);
  }

  private void updateTab(int position, int state) {
    View iconTab = tabLayout.getTabAt(position);
    // Only image tabs get their icon swapped, but the scale animation runs for any tab view found.
    if (iconTab instanceof ImageView) {
      loadTabIcon((AppCompatImageView) iconTab, state == STATE_SELECTED, position);
    }
    animateTab(position, state);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created here rather than in onCreateView so tab icons can load for the whole fragment
    // lifetime. onDestroy clears it.
    glideManager = Glide.with(this);
  }

  @Override @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_find, container, false);

    // The presenter's constructor calls back setPresenter, so the presenter field is assigned
    // again through attachPresenter.
    presenter = new DiscoverPresenter(this);

    pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
    viewPager = view.findViewById(R.id.view_pager);
    viewPager.setAdapter(pagerAdapter);

    tabLayout = view.findViewById(R.id.tab_layout);
    // Each tab is an icon view built by createTabView instead of the library's default text tab.
    tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
      @Override
      public View createTabView(ViewGroup container, int position, androidx.viewpager.widget.PagerAdapter adapter) {
        return DiscoverFragment.this.createTabView(container, position);
      }
    });
    tabLayout.setViewPager(viewPager);
    tabLayout.setOnPageChangeListener(pageListener);
    // A limit of four on each side keeps every page alive, so child fragments are not torn down
    // when the user swipes away from them.
    viewPager.setOffscreenPageLimit(TAB_COUNT);

    searchIcon = view.findViewById(R.id.iv_search);
    searchIcon.setOnClickListener(this);

    return view;
  }

  /**
   * On a first view selectedPosition is -1, so tab 0 is selected. When the view is recreated with
   * a position already stored, setSelectedPosition would return early for the same index. Instead,
   * the stored tab is redrawn directly onto the new tab views.
   */
  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (getSelectedPosition() == -1) {
      setSelectedPosition(0);
    } else {
      updateTab(getSelectedPosition(), STATE_SELECTED);
    }
  }

  /**
   * Fails fast without a context because the image view cannot be built. The view gets width 0
   * with weight 1 so a horizontal LinearLayout parent splits its width evenly among the tabs.
   * Every tab starts with its normal icon, and updateTab swaps it later.
   */
  @NonNull private View createTabView(ViewGroup pager, int position) {
    Context context = getContext();
    if (context == null) {
      throw new IllegalStateException("This fragment must attach to an activity.");
    }
    AppCompatImageView iconView = new AppCompatImageView(context);
    int iconSizeInPx = DpConverter.INSTANCE.dpToPxRounded(null, iconSize);
    LinearLayout.LayoutParams iconLp =
        new LinearLayout.LayoutParams(0, iconSizeInPx);
    iconLp.gravity = Gravity.CENTER_VERTICAL;
    iconLp.weight = 1f;
    iconView.setLayoutParams(iconLp);
    loadTabIcon(iconView, false, position);
    return iconView;
  }

  /**
   * Jumps to a child page named by the DISCOVER_CHILD_FRAGMENT argument, matching the class name
   * to pages 0 to 3. Unknown names leave the current page. A bundle without the key returns before
   * the arguments are cleared. Otherwise they are set to null so the jump happens once rather than
   * on every resume.
   */
  @Override public void onResume() {
    super.onResume();
    Bundle bundle = getArguments();
    if (bundle != null) {
      String className = bundle.getString("DISCOVER_CHILD_FRAGMENT");
      if (className == null) return;
      if (className.equals(RecommendFragment.class.getName())) {
        viewPager.setCurrentItem(0);
      } else if (className.equals(GoodCourseFragment.class.getName())) {
        viewPager.setCurrentItem(1);
      } else if (className.equals(com.ximalaya.kidknowledge.pages.discover.book.fragment.BookListFragment.class.getName())) {
        viewPager.setCurrentItem(2);
      } else if (className.equals(com.ximalaya.kidknowledge.pages.discover.inner.InnerCourseFragment.class.getName())) {
        viewPager.setCurrentItem(3);
      }
    }
    setArguments(null);
  }

  /**
   * Strips the back and title actions from the shared title bar.
   */
  @Override protected void setTitleBar(TitleBar titleBar) {
    super.setTitleBar(titleBar);
    titleBar.removeAction("back");
    titleBar.removeAction("title");
  }

  public void attachPresenter(DiscoverContract.Presenter presenter) {
    this.presenter = presenter;
  }

  @Override public void startPresenter() {
    presenter.start();
  }

  @Override public void loadData() {
    presenter.loadData();
  }

  private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // The single route from pager movement, whether by swipe or tab tap, into tab highlighting.
    @Override public void onPageSelected(int position) {
      setSelectedPosition(position);
    }

    @Override public void onPageScrollStateChanged(int state) {

    }
  };

  private class TabPagerAdapter extends FragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Returns the cached child for each page index, creating it on first use. Indexes outside 0 to
     * 3 yield null.
     */
    @Override public Fragment getItem(int position) {
      switch (position) {
        case 0:
          return getRecommendFragment(null);
        case 1:
          return getGoodCourseFragment(null);
        case 2:
          return getBookListFragment(null);
        case 3:
          return getInnerCourseFragment(null);
      }
      return null;
    }

    /**
     * FragmentPagerAdapter can hand back a fragment the FragmentManager restored instead of
     * calling getItem. The cached fields are therefore re-pointed here and the callbacks
     * re-registered on whatever instance is actually shown.
     */
    @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
      Object item = super.instantiateItem(container, position);
      if (item instanceof RecommendFragment) {
        recommendFragment = (RecommendFragment) item;
        recommendFragment.setDiscoverListener(DiscoverFragment.this);
      } else if (item instanceof GoodCourseFragment) {
        goodCourseFragment = (GoodCourseFragment) item;
        goodCourseFragment.setListener(DiscoverFragment.this);
      } else if (item instanceof BookListFragment) {
        bookListFragment = (BookListFragment) item;
        bookListFragment.setCallback(DiscoverFragment.this);
      } else if (item instanceof InnerCourseFragment) {
        innerCourseFragment = (InnerCourseFragment) item;
        innerCourseFragment.setTabCallback(DiscoverFragment.this);
      }
      return item;
    }

    @Override public CharSequence getPageTitle(int position) {
      return getTabTitle(position);
    }

    @Override public int getCount() {
      return TAB_COUNT;
    }
  }

  /**
   * Nulling the request manager makes later loadTabIcon calls do nothing, and the presenter is
   * released last.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    glideManager = null;
    presenter.release();
  }

  @Override public void onClick(View v) {
    // Opens search by firing a view intent for a custom-scheme URI and leaves resolution to
    // whichever activity handles it.
    if (v.getId() == R.id.iv_search) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://search")));
    }
  }

  /**
   * Lazily creates the page and registers this fragment as its tab callback. Arguments are applied
   * only when non-null, and the adapter always passes null.
   */
  private Fragment getInnerCourseFragment(@Nullable Bundle arguments) {
    if (innerCourseFragment == null) {
      innerCourseFragment = new InnerCourseFragment();
      innerCourseFragment.setTabCallback(this);
    }
    if (arguments != null) {
      innerCourseFragment.setArguments(arguments);
    }
    return innerCourseFragment;
  }

  private Fragment getBookListFragment(@Nullable Bundle arguments) {
    if (bookListFragment == null) {
      bookListFragment = new BookListFragment();
      bookListFragment.setCallback(this);
    }
    if (arguments != null) {
      bookListFragment.setArguments(arguments);
    }
    return bookListFragment;
  }

  private Fragment getGoodCourseFragment(@Nullable Bundle arguments) {
    if (goodCourseFragment == null) {
      goodCourseFragment = new GoodCourseFragment();
      goodCourseFragment.setListener(this);
    }
    if (arguments != null) {
      goodCourseFragment.setArguments(arguments);
    }
    return goodCourseFragment;
  }

  private Fragment getRecommendFragment(@Nullable Bundle arguments) {
    if (recommendFragment == null) {
      recommendFragment = new RecommendFragment();
      recommendFragment.setDiscoverListener(this);
    }
    if (arguments != null) {
      recommendFragment.setArguments(arguments);
    }
    return recommendFragment;
  }

  /**
   * Loading is skipped when the request manager is null, that is before onCreate or after
   * onDestroy.
   */
  private void loadTabIcon(@NonNull AppCompatImageView tab, boolean selected, int position) {
    Objects.requireNonNull(tab);
    if (glideManager != null) {
      glideManager.load(getTabIconRes(selected, position)).into(tab);
    }
  }

  /**
   * Returns 0 without a context. Positions outside 0 to 3 fall back to the recommend icons.
   */
  @DrawableRes private int getTabIconRes(boolean selected, int position) {
    if (getContext() == null) return 0;
    int iconRes;
    switch (position) {
      case 0:
        iconRes = selected ? R.drawable.ic_recommend_selected :
                R.drawable.ic_recommend_normal;
        break;
      case 1:
        iconRes = selected ? R.drawable.ic_good_course_selected :
                R.drawable.ic_good_course_normal;
        break;
      case 2:
        iconRes = selected ? R.drawable.ic_book_list_selected :
                R.drawable.ic_book_list_normal;
        break;
      case 3:
        iconRes = selected ? R.drawable.ic_inner_course_selected :
                R.drawable.ic_inner_course_normal;
        break;
      default:
        iconRes = selected ?
                R.drawable.ic_recommend_selected :
                R.drawable.ic_recommend_normal;
        break;
    }
    return iconRes;
  }

  /**
   * Page titles for indexes 0 to 3; any other index keeps the initial value.
   */
  private CharSequence getTabTitle(int position) {
    String title = "wtf";
    switch (position) {
      case 0:
        title = "推荐";
        break;
      case 1:
        title = "精品课";
        break;
      case 2:
        title = "讲书馆";
        break;
      case 3:
        title = "内部课";
        break;
    }
    return title;
  }

  @Override public int getTitleBarResourceId() {
    return R.id.title_bar;
  }
}
