/*
 * Reworks screens built for a wide layout so they fit phones in portrait and touch screens. Views
 * are found by id or through bindings, and their layout params, padding, order and parents are
 * then changed in place. Each public entry point first checks the device and orientation and
 * returns early when they don't match. Several of them guard against repeat calls with view tags
 * or parent checks, so they can run again on the same views. Sizes are given in dp and converted
 * through the display density, and card lists get attach listeners that size their cards as they
 * appear.
 */
package app.layout;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import kotlin.jvm.internal.Intrinsics;

import app.resources.ColorResIds;
import app.resources.DrawableResIds;
import app.resources.IdResIds;
import app.ui.binding.IncludedControlsBinding;
import app.ui.binding.CardActionsBinding;
import app.ui.binding.HomeLayoutBinding;
import app.ui.binding.KeyboardSearchBinding;

import androidx.appcompat.content.res.AppCompatResources;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class ScreenLayout {

   public static final ScreenLayout INSTANCE = new ScreenLayout();

   private ScreenLayout() {}

   // ------------------------------------------------------------------
   // Private helpers
   // ------------------------------------------------------------------

   private final int dp(Activity act, int value) {
      // Converts dp to pixels by truncating value times density. At density 2.625, 14dp gives
      // 36.75 and so 36px.
      DisplayMetrics metrics = act.getResources().getDisplayMetrics();
      return (int)((float)value * metrics.density);
   }

   private final boolean isPortrait(Activity act) {
      // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. The check does not look at whether
      // the device has a touchscreen.
      Configuration config = act.getResources().getConfiguration();
      return config.orientation == 1;
   }

   /**
    * Walks the whole view tree depth first, raising the minimum width and height of every
    * clickable view to at least minPx. Math.max never lowers a larger existing minimum, so repeat
    * calls change nothing. Groups that are not clickable are still descended into.
    */
   private final void ensureMinTouchSize(View v, int minPx) {
      if (v.isClickable()) {
         v.setMinimumWidth(Math.max(v.getMinimumWidth(), minPx));
         v.setMinimumHeight(Math.max(v.getMinimumHeight(), minPx));
      }
      if (v instanceof ViewGroup) {
         ViewGroup vg = (ViewGroup) v;
         int n = vg.getChildCount();
         for (int i = 0; i < n; i++) {
            View child = vg.getChildAt(i);
            Intrinsics.checkNotNullExpressionValue(child, "getChildAt(...)");
            ensureMinTouchSize(child, minPx);
         }
      }
   }

   /**
    * Sets top and bottom spacing on whichever of the content frame, scroll content, grid list and
    * filter row container exist, and skips each lookup whose id is absent. The 64dp and 72dp frame
    * margins equal the heights buildBottomNav gives the top bar and the bottom tab strip.
    */
   private final void applyContentPadding(Activity act, ViewGroup root) {
      View target = root.findViewById(IdResIds.heroContainer);
      // This flag only tells whether the hero view exists in the tree; its visibility is not
      // checked.
      boolean heroVisible = target != null;
      View contentFrame = root.findViewById(IdResIds.contentFrame);
      if (contentFrame != null) {
         ViewGroup.LayoutParams lp = contentFrame.getLayoutParams();
         // The margins are applied only when the frame sits in a FrameLayout; any other parent
         // leaves it untouched.
         FrameLayout.LayoutParams frameLp = lp instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams)lp : null;
         if (frameLp != null) {
            int topMargin;
            // In portrait with a hero, the frame starts at the top edge; otherwise the 64dp margin
            // keeps it below the top bar.
            if (heroVisible && this.isPortrait(act)) {
               topMargin = 0;
            } else {
               topMargin = this.dp(act, 64);
            }
            frameLp.topMargin = topMargin;
            frameLp.bottomMargin = this.dp(act, 72);
            contentFrame.setLayoutParams(frameLp);
         }
      }

      View scrollContent = root.findViewById(IdResIds.contentScroll);
      if (scrollContent != null) {
         // Left and right padding are kept, and only top (76dp) and bottom (88dp) change. Because
         // absolute values are set rather than added, repeat calls give the same result.
         scrollContent.setPadding(scrollContent.getPaddingLeft(), this.dp(act, 76), scrollContent.getPaddingRight(), this.dp(act, 88));
      }

      target = root.findViewById(IdResIds.gridList);
      if (target != null) {
         target.setPadding(target.getPaddingLeft(), this.dp(act, 76), target.getPaddingRight(), this.dp(act, 88));
      }

      target = root.findViewById(IdResIds.filterRow);
      if (target != null) {
         // The padding goes on the filter row's parent. On the first pass that is the original row
         // container, because wrapping happens later in applyLayoutFixes. On later passes the
         // HorizontalScrollView wrapper is skipped, so the same container gets it.
         ViewParent rowScroll = target.getParent() instanceof HorizontalScrollView ? target.getParent().getParent() : target.getParent();
         if (rowScroll != null) {
            View rowParent = rowScroll instanceof View ? (View)rowScroll : null;
            if (rowParent != null) {
               rowParent.setPadding(rowParent.getPaddingLeft(), this.dp(act, 76), rowParent.getPaddingRight(), this.dp(act, 88));
            }
         }
      }
   }

   /**
    * Turns each known tab found in the row into an equally weighted icon cell, skipping ids that
    * are missing from the row. The LinkedHashMap keeps insertion order, so tabs are processed
    * first to sixth.
    */
   private final void styleNavTabs(Activity act, LinearLayout tabRow) {
      Map<Integer, Integer> mapping = new LinkedHashMap<>();
      mapping.put(IdResIds.navTabFirst,  DrawableResIds.iconTabFirst);
      mapping.put(IdResIds.navTabSecond,   DrawableResIds.iconTabSecond);
      mapping.put(IdResIds.navTabThird, DrawableResIds.iconTabThird);
      mapping.put(IdResIds.navTabFourth, DrawableResIds.iconTabFourth);
      mapping.put(IdResIds.navTabFifth,  DrawableResIds.iconTabFifth);
      mapping.put(IdResIds.navTabSixth,  DrawableResIds.iconTabSixth);
      // A single tint list is shared by all tab icons, and its states set each icon's color for
      // the tab's current state.
      ColorStateList iconTint = ContextCompat.getColorStateList(act, ColorResIds.navIconTint);

      for (Map.Entry<Integer, Integer> entry : mapping.entrySet()) {
         int id     = ((Number)entry.getKey()).intValue();
         int iconRes = ((Number)entry.getValue()).intValue();
         TextView tab = tabRow.findViewById(id);
         if (tab != null) {
            Intrinsics.checkNotNull(tab);
            // Tabs become icon-only; the label moves to the content description
            tab.setContentDescription(tab.getText());
            tab.setText("");
            tab.setCompoundDrawableTintList(iconTint);
            // The icon goes in the start slot, which is left in left-to-right layouts and right in
            // right-to-left ones.
            tab.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(act, iconRes), null, null, null);
            // Width 0 with weight 1 splits the row equally between the tabs that exist.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, MATCH_PARENT, 1.0F));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(
               this.dp(act, 14),
               this.dp(act, 14),
               this.dp(act, 14),
               this.dp(act, 14)
            );
         }
      }
   }

   /**
    * Moves the nav bar to the top of its parent as a slim bar holding the logo and the other
    * icons, and puts the tab row into a horizontally scrolling strip added after it. When the bar
    * has no ViewGroup parent nothing happens and the tag isn't set, so a later call tries again.
    */
   private final void buildBottomNav(Activity act, LinearLayout navBar, View logo, LinearLayout tabRow) {
      // The tag marks a nav bar that has already been rebuilt
      if (Intrinsics.areEqual(navBar.getTag(), "obmeno_mobile_nav")) return;

      ViewParent parent = navBar.getParent();
      ViewGroup parentGroup = parent instanceof ViewGroup ? (ViewGroup)parent : null;
      if (parentGroup != null) {
         // The bar is detached first so it can be re-added at its new position with new layout
         // params.
         parentGroup.removeView(navBar);
         // Takes a snapshot of the children before removeAllViews clears them.
         IntRange indices = RangesKt.until(0, navBar.getChildCount());
         List<View> children = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
         IntIterator indexIterator = indices.iterator();
         while (indexIterator.hasNext()) {
            children.add(navBar.getChildAt(indexIterator.nextInt()));
         }

         List<View> extraIcons = new ArrayList<>();

         // Any child that is neither the logo nor the tab row counts as an extra icon and is
         // re-added after the logo in its original order.
         for (View it : children) {
            if (it != logo && it != tabRow) {
               extraIcons.add(it);
            }
         }

         // When the logo and tab row are children of the bar, this also detaches them. That is
         // needed before the tab row can go into the scroll view, because a view that still has a
         // parent can't be added to another.
         navBar.removeAllViews();
         logo.setVisibility(View.VISIBLE);
         // Weight 1 lets the logo take the spare width, pushing the remaining icons to the end.
         logo.setLayoutParams(new LinearLayout.LayoutParams(0, this.dp(act, 40), 1.0F));
         ImageView logoImage = (ImageView) (logo instanceof ImageView ? logo : null);
         if (logoImage != null) {
            logoImage.setScaleType(ImageView.ScaleType.FIT_START);
         }

         navBar.setOrientation(LinearLayout.HORIZONTAL);
         navBar.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
         navBar.setPadding(
            this.dp(act, 10),
            this.dp(act, 4),
            this.dp(act, 4),
            this.dp(act, 4)
         );
         navBar.addView(logo);

         // Each extra icon becomes a 44dp square with 1dp side margins. Image icons also get 7dp
         // padding, which leaves a 30dp drawing area.
         for (View ex : extraIcons) {
            ViewGroup.MarginLayoutParams iconLp = new LinearLayout.LayoutParams(
               this.dp(act, 44),
               this.dp(act, 44)
            );
            iconLp.setMarginStart(this.dp(act, 1));
            iconLp.setMarginEnd(this.dp(act, 1));
            ex.setLayoutParams(iconLp);
            if (ex instanceof ImageView) {
               ex.setPadding(
                  this.dp(act, 7),
                  this.dp(act, 7),
                  this.dp(act, 7),
                  this.dp(act, 7)
               );
            }

            navBar.addView(ex);
         }

         this.styleNavTabs(act, tabRow);
         tabRow.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
         // A minimum width equal to the screen width gives the weighted tabs a full screen's width
         // to share inside the scroll view.
         tabRow.setMinimumWidth(act.getResources().getDisplayMetrics().widthPixels);
         tabRow.setGravity(Gravity.CENTER);
         HorizontalScrollView tabScroll = new HorizontalScrollView(act);
         tabScroll.setHorizontalScrollBarEnabled(false);
         tabScroll.setFillViewport(true);
         tabScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
         tabScroll.addView(tabRow);
         // The bar and the strip share the same nearly opaque dark background and 12dp elevation,
         // which draws them above sibling content.
         navBar.setBackgroundColor(Color.argb(244, 8, 8, 8));
         navBar.setElevation(this.dp(act, 12));
         // The tag is set only after the rebuild, so the early return at the top skips any later
         // call on the same bar.
         navBar.setTag("obmeno_mobile_nav");
         int navH  = this.dp(act, 64);
         int tabH  = this.dp(act, 72);
         tabScroll.setBackgroundColor(Color.argb(244, 8, 8, 8));
         tabScroll.setElevation(this.dp(act, 12));
         // In a LinearLayout, the bar goes to index 0 and the strip is appended last, giving top
         // and bottom placement by order. In a FrameLayout, gravity TOP and BOTTOM do the same.
         // Any other parent only appends both.
         if (parentGroup instanceof LinearLayout) {
            parentGroup.addView(navBar, 0, new LinearLayout.LayoutParams(MATCH_PARENT, navH));
            parentGroup.addView(tabScroll, new LinearLayout.LayoutParams(MATCH_PARENT, tabH));
         } else if (parentGroup instanceof FrameLayout) {
            parentGroup.addView(navBar, new FrameLayout.LayoutParams(MATCH_PARENT, navH, Gravity.TOP));
            parentGroup.addView(tabScroll, new FrameLayout.LayoutParams(MATCH_PARENT, tabH, Gravity.BOTTOM));
         } else {
            parentGroup.addView(navBar, new ViewGroup.LayoutParams(MATCH_PARENT, navH));
            parentGroup.addView(tabScroll, new ViewGroup.LayoutParams(MATCH_PARENT, tabH));
         }
      }
   }

   /**
    * Works on the activity's content view in order: spacing first, then wrapping the filter row in
    * a horizontal scroll view. Only in portrait does it then resize the hero area and install card
    * sizing listeners on the two card lists.
    */
   private final void applyLayoutFixes(Activity act) {
      ViewGroup root = act.findViewById(android.R.id.content);
      if (root == null) return;

      this.applyContentPadding(act, root);
      View content = root.findViewById(IdResIds.filterRow);
      if (content != null) {
         ViewParent parent = content.getParent();
         LinearLayout parentRow = parent instanceof LinearLayout ? (LinearLayout)parent : null;
         // Only a LinearLayout parent triggers wrapping. After the first pass the parent is the
         // HorizontalScrollView, so later calls don't wrap the row again.
         if (parentRow != null) {
            int index = parentRow.indexOfChild(content);
            parentRow.removeView(content);
            HorizontalScrollView rowScroll = new HorizontalScrollView(act);
            rowScroll.setHorizontalScrollBarEnabled(false);
            rowScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
            rowScroll.addView(content);
            // The wrapper takes the row's old index, so sibling order is kept.
            parentRow.addView(rowScroll, index, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
         }
      }

      // Everything below runs only in portrait; in landscape the filter row is still wrapped and
      // spaced, but the hero and card changes are not applied.
      if (!this.isPortrait(act)) return;

      content = root.findViewById(IdResIds.heroContainer);
      if (content != null) {
         ViewGroup.LayoutParams hero = content.getLayoutParams();
         // Heights are overwritten on the existing params, so repeating these steps gives the same
         // sizes.
         hero.height = this.dp(act, 360);
         content.setLayoutParams(hero);
      }

      content = root.findViewById(IdResIds.heroSidePanel);
      if (content != null) {
         content.setVisibility(View.GONE);
      }

      content = root.findViewById(IdResIds.heroFooter);
      if (content != null) {
         ViewGroup.LayoutParams footer = content.getLayoutParams();
         footer.height = this.dp(act, 92);
         content.setLayoutParams(footer);
      }

      content = root.findViewById(IdResIds.heroContent);
      if (content != null) {
         // The hero content is stretched to fill its parent in both directions.
         content.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
      }

      content = root.findViewById(IdResIds.heroInfo);
      if (content != null) {
         // Gravity BOTTOM pins the info block to the bottom of the hero.
         content.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM));
         content.setPadding(
            this.dp(act, 16),
            this.dp(act, 12),
            this.dp(act, 16),
            this.dp(act, 18)
         );
      }

      TextView title = root.findViewById(IdResIds.textTitle);
      if (title != null) {
         title.setTextSize(23.0f);
      }

      TextView desc = root.findViewById(IdResIds.textDescription);
      if (desc != null) {
         desc.setMaxLines(2);
      }

      content = root.findViewById(IdResIds.shelfList);
      if (content != null) {
         // These ids must name RecyclerViews, or the cast throws ClassCastException.
         this.setupCardRow(act, (RecyclerView)content);
      }

      content = root.findViewById(IdResIds.rowList);
      if (content != null) {
         this.setupCardRow(act, (RecyclerView)content);
      }
   }

   /**
    * Installs, once per RecyclerView, a listener that sizes the card lists inside each attached
    * row: 300dp cards with 169dp covers, close to 16:9 (300 × 9 / 16 = 168.75). A tag keyed by
    * shelfList marks lists already set up. The same key is used for rowList, but each list carries
    * its own flag.
    */
   private final void setupCardRow(Activity act, RecyclerView shelf) {
      Object flag = shelf.getTag(IdResIds.shelfList);
      if (Intrinsics.areEqual(flag, true)) return;

      shelf.setTag(IdResIds.shelfList, true);
      int cardW = this.dp(act, 300);
      int coverH = this.dp(act, 169);
      shelf.addOnChildAttachStateChangeListener(new ShelfRowBinder(cardW, coverH));
   }

   /**
    * On phones in portrait, enlarges the detail header to 430dp and moves the actions block
    * directly under the info block, stacking its items vertically at full width.
    */
   public final void applyPortraitLayout(Activity act) {
      Intrinsics.checkNotNullParameter(act, "activity");
      if (!this.isPhonePortrait(act)) return;

      ViewGroup root = act.findViewById(android.R.id.content);
      if (root == null) return;

      View trialContent = root.findViewById(IdResIds.detailHeader);
      if (trialContent != null) {
         ViewGroup.LayoutParams trialLp = trialContent.getLayoutParams();
         trialLp.height = this.dp(act, 430);
         trialContent.setLayoutParams(trialLp);
      }

      LinearLayout shelfRow = root.findViewById(IdResIds.detailInfo);
      LinearLayout navRow = root.findViewById(IdResIds.detailActions);
      if (navRow != null) {
         // The move needs the info block to sit in a LinearLayout. If it doesn't, the actions stay
         // where they are but are still restyled below.
         ViewParent parent = shelfRow != null ? shelfRow.getParent() : null;
         LinearLayout parentLayout = parent instanceof LinearLayout ? (LinearLayout)parent : null;
         if (parentLayout != null) {
            ViewParent navParent = navRow.getParent();
            // When the actions already share that parent the move is skipped, so a repeat call
            // doesn't shift them again.
            if (navParent != parentLayout) {
               ViewParent currentParent = navRow.getParent();
               ViewGroup currentGroup = currentParent instanceof ViewGroup ? (ViewGroup)currentParent : null;
               if (currentGroup != null) {
                  currentGroup.removeView(navRow);
               }

               // Inserts right after the info block: with info at index 2, the actions go to index
               // 3.
               int insertIndex = parentLayout.indexOfChild(shelfRow) + 1;
               parentLayout.addView(navRow, insertIndex);
            }
         }

         navRow.setOrientation(LinearLayout.VERTICAL);
         ViewGroup.MarginLayoutParams navLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
         navLp.setMargins(
            this.dp(act, 12),
            this.dp(act, 12),
            this.dp(act, 12),
            this.dp(act, 20)
         );
         navRow.setLayoutParams(navLp);
         navRow.setPadding(
            this.dp(act, 16),
            0,
            this.dp(act, 16),
            0
         );

         // Each action item gets full width and an 8dp gap below. For groups, only the first child
         // is stretched to full width and its height is kept.
         int itemCount = navRow.getChildCount();
         for (int j = 0; j < itemCount; ++j) {
            View navItem = navRow.getChildAt(j);
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            itemLp.bottomMargin = this.dp(act, 8);
            navItem.setLayoutParams(itemLp);
            if (navItem instanceof ViewGroup) {
               int childCount = ((ViewGroup)navItem).getChildCount();
               if (childCount > 0) {
                  View innerView = ((ViewGroup)navItem).getChildAt(0);
                  ViewGroup.LayoutParams innerLp = ((ViewGroup)navItem).getChildAt(0).getLayoutParams();
                  innerLp.width = MATCH_PARENT;
                  innerView.setLayoutParams(innerLp);
               }
            }
         }
      }

      if (shelfRow != null) {
         ViewGroup.LayoutParams shelfLayoutParams = shelfRow.getLayoutParams();
         ViewGroup.MarginLayoutParams shelfLp = shelfLayoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams)shelfLayoutParams : null;
         if (shelfLp != null) {
            shelfLp.setMargins(
               this.dp(act, 12),
               0,
               this.dp(act, 12),
               this.dp(act, 20)
            );
         }

         // When the params aren't margin params, the existing ones are set back unchanged.
         shelfRow.setLayoutParams(shelfLp != null ? (ViewGroup.LayoutParams)shelfLp : shelfRow.getLayoutParams());
         shelfRow.setPadding(
            this.dp(act, 16),
            this.dp(act, 16),
            this.dp(act, 16),
            this.dp(act, 16)
         );
      }
   }

   /**
    * On touchscreen devices, gives every clickable view on the screen a minimum touch area of 48dp
    * square.
    */
   public final void applyTouchTargets(Activity act) {
      Intrinsics.checkNotNullParameter(act, "activity");
      DeviceUtils d = DeviceUtils.instance;
      if (!d.isTouchscreenDevice(act)) return;

      View root = act.findViewById(android.R.id.content);
      if (root != null) {
         int minPx = this.dp(act, 48);
         this.ensureMinTouchSize(root, minPx);
      }
   }

   /**
    * On phones in portrait, moves the home nav into a top bar with a bottom tab strip. It also
    * turns the side-by-side content row into a column, with the right panel on top at 350dp and
    * the left panel filling the rest.
    */
   public final void applyHomeLayout(Activity act, HomeLayoutBinding b) {
      Intrinsics.checkNotNullParameter(act, "activity");
      Intrinsics.checkNotNullParameter(b, "binding");
      if (!this.isPhonePortrait(act)) return;

      LinearLayout topNav = b.homeTopNav;
      Intrinsics.checkNotNullExpressionValue(topNav, "homeTopNav");
      ImageView logo = b.imageLogo;
      Intrinsics.checkNotNullExpressionValue(logo, "imageLogo");
      LinearLayout tabs = b.navTabs;
      Intrinsics.checkNotNullExpressionValue(tabs, "navTabs");
      this.buildBottomNav(act, topNav, logo, tabs);
      float density = act.getResources().getDisplayMetrics().density;
      b.contentRow.setOrientation(LinearLayout.VERTICAL);
      b.divider.setVisibility(View.GONE);
      View rightPanel = b.panelRight;
      Intrinsics.checkNotNullExpressionValue(rightPanel, "panelRight");
      b.contentRow.removeView(rightPanel);
      // Removing the right panel and re-adding it at index 0 puts it first in the vertical column.
      b.contentRow.addView(rightPanel, 0);
      rightPanel.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, (int)(350 * density)));
      // Height 0 with weight 1 gives the left panel all the height left after the 350dp panel.
      b.panelLeft.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1.0F));
      rightPanel.setPadding(
         this.dp(act, 8),
         this.dp(act, 8),
         this.dp(act, 8),
         this.dp(act, 2)
      );
      View avatarView = b.viewAvatar;
      ViewGroup.LayoutParams avatarLp = avatarView.getLayoutParams();
      avatarLp.width = this.dp(act, 64);
      avatarLp.height = this.dp(act, 64);
      avatarView.setLayoutParams(avatarLp);
      b.textTitle.setTextSize(16.0F);
      FrameLayout rootLayout = b.getRoot();
      Intrinsics.checkNotNullExpressionValue(rootLayout, "getRoot(...)");
      this.ensureMinTouchSize(rootLayout, this.dp(act, 48));
   }

   /**
    * True only with both a touchscreen and portrait orientation, so a touch device in landscape
    * returns false.
    */
   public final boolean isPhonePortrait(Activity act) {
      Intrinsics.checkNotNullParameter(act, "activity");
      return DeviceUtils.instance.isTouchscreenDevice(act) && this.isPortrait(act);
   }

   /**
    * On touchscreens, limits the dialog card width to the screen width minus 32dp and also to
    * 520dp. Example at density 2.625 with a 1080px screen: 1080 − 84 = 996 is below 1365, so the
    * card is 996px wide.
    */
   public final void applyTabletWidth(Activity act, ViewGroup root) {
      Intrinsics.checkNotNullParameter(act, "activity");
      Intrinsics.checkNotNullParameter(root, "root");
      DeviceUtils d = DeviceUtils.instance;
      if (!d.isTouchscreenDevice(act)) return;

      View content = root.findViewById(IdResIds.dialogCard);
      if (content != null) {
         int screenW = act.getResources().getDisplayMetrics().widthPixels;
         int available = screenW - this.dp(act, 32);
         ViewGroup.LayoutParams lp = content.getLayoutParams();
         lp.width = RangesKt.coerceAtMost(available, this.dp(act, 520));
         content.setLayoutParams(lp);
      }

      int minPx = this.dp(act, 48);
      this.ensureMinTouchSize(root, minPx);
   }

   /**
    * On touchscreens, lays out the search screen by orientation. Portrait stacks the panels, with
    * the left at content height and the right filling what remains; landscape gives the left panel
    * 43% of the screen width.
    */
   public final void applyBindingLayout(Activity act, KeyboardSearchBinding b) {
      Intrinsics.checkNotNullParameter(act, "activity");
      Intrinsics.checkNotNullParameter(b, "binding");
      DeviceUtils d = DeviceUtils.instance;
      if (!d.isTouchscreenDevice(act)) return;

      float density = act.getResources().getDisplayMetrics().density;
      View target;
      LinearLayout.LayoutParams lp;
      if (this.isPortrait(act)) {
         b.contentRow.setOrientation(LinearLayout.VERTICAL);
         b.panelLeft.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
         View panelLeft = b.panelLeft;
         // These follow the same truncating conversion as dp(): 12, 10 and 8dp.
         int pad = (int)(12.0f * density);
         int padTop = (int)(10.0f * density);
         int padBottom = (int)(8.0f * density);
         panelLeft.setPadding(pad, padTop, pad, padBottom);
         // The divider becomes a full-width 1dp horizontal line between the stacked panels.
         b.divider.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, this.dp(act, 1)));
         target = b.panelRight;
         lp = new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1.0F);
      } else {
         target = b.panelLeft;
         // Example: a 2400px-wide screen gives (int)(2400 × 0.43) = 1032px.
         int panelWidth = (int)((float)act.getResources().getDisplayMetrics().widthPixels * 0.43f);
         lp = new LinearLayout.LayoutParams(panelWidth, MATCH_PARENT);
      }

      target.setLayoutParams(lp);
      View rootView = b.getRoot();
      Intrinsics.checkNotNullExpressionValue(rootView, "getRoot(...)");
      this.ensureMinTouchSize(rootView, this.dp(act, 48));
   }

   /**
    * Rebuilds the shared controls' nav bar, then applies the screen-wide spacing and portrait
    * fixes. Both steps run only on phones in portrait.
    */
   public final void applyNavLayout(Activity act, IncludedControlsBinding nav) {
      Intrinsics.checkNotNullParameter(act, "activity");
      Intrinsics.checkNotNullParameter(nav, "nav");
      if (!this.isPhonePortrait(act)) return;

      LinearLayout navRoot = nav.getRoot();
      Intrinsics.checkNotNullExpressionValue(navRoot, "getRoot(...)");
      ImageView logo = nav.imageLogo;
      Intrinsics.checkNotNullExpressionValue(logo, "imageLogo");
      LinearLayout tabs = nav.navTabs;
      Intrinsics.checkNotNullExpressionValue(tabs, "navTabs");
      this.buildBottomNav(act, navRoot, logo, tabs);
      this.applyLayoutFixes(act);
   }

   /**
    * On phones in portrait, sizes the trial card by a percentage of its ConstraintLayout parent's
    * height and makes its content scrollable.
    */
   public final void applyTrialCard(Activity act, CardActionsBinding b) {
      Intrinsics.checkNotNullParameter(act, "activity");
      Intrinsics.checkNotNullParameter(b, "binding");
      if (!this.isPhonePortrait(act)) return;

      View card = b.cardTrial;
      Intrinsics.checkNotNullExpressionValue(card, "cardTrial");
      ViewGroup.LayoutParams cardLayoutParams = card.getLayoutParams();
      ConstraintLayout.LayoutParams constraintLp = cardLayoutParams instanceof ConstraintLayout.LayoutParams ? (ConstraintLayout.LayoutParams)cardLayoutParams : null;
      if (constraintLp != null) {
         // A height of 0 is ConstraintLayout's match-constraint size, which the 0.92 height
         // percent works from.
         constraintLp.matchConstraintPercentHeight = 0.92F;
         constraintLp.height = 0;
         card.setLayoutParams((ViewGroup.LayoutParams)constraintLp);
      }

      View contentView = b.trialCardContent;
      Intrinsics.checkNotNullExpressionValue(contentView, "trialCardContent");
      ViewParent parent = contentView.getParent();
      ViewGroup group = parent instanceof ViewGroup ? (ViewGroup)parent : null;
      if (group == null) return;

      // Content that already sits inside a ScrollView was wrapped by an earlier call, so nothing
      // more is done.
      if (group instanceof ScrollView) return;

      int index = group.indexOfChild(contentView);
      group.removeView(contentView);
      ScrollView scroll = new ScrollView(act);
      scroll.setFillViewport(true);
      scroll.addView(contentView, new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
      // The scroll view takes the content's old index and fills the parent, and fillViewport
      // stretches short content to the scroll view's height.
      group.addView(scroll, index, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
   }
}
