/*
 * Onboarding screen where the user picks a character theme from a horizontal carousel before
 * pressing the start button. Each snap to a carousel item makes that character the selected theme,
 * relabels the button with a greeting and applies the theme styles at once. The carousel is hidden
 * while its adapter fills it, and a runnable is posted 600 ms after its first layout. The inner
 * adapter holds a fixed list of three characters whose positions match the snapped indices.
 */
package com.zenrenia.mcare.view.landing;

import utils.DimensionUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrenia.mcare.R;
import com.zenrenia.mcare.view.carousel.CarouselRecyclerView;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import common.CharacterTheme;

import carousel.CarouselListener;
import carousel.SpacingDecoration;
import carousel.SnapListener;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import listener.ButtonClickListener;

import runnables.PostedRunnable;

import themes.ThemeItemClickListener;

import styles.ThemeStyles;

import base.BaseActivity;

public final class LandingActivity extends BaseActivity {
    public CarouselRecyclerView recyclerView;
    public MaterialButton nextButton;
    /**
     * Created during instance initialisation. The inner class captures this activity, and the snap
     * listener looks up its items by position.
     */
    public final LandingActivity.ThemeAdapter themeAdapter = new ThemeAdapter();
    /**
     * Stays the default until the first snap reports a position.
     */
    public CharacterTheme.Character selectedTheme = CharacterTheme.Character.Max;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_landing);

        View findViewById = findViewById(R.id.landing_button_start);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.landing_button_start)");
        MaterialButton materialButton = (MaterialButton) findViewById;
        this.nextButton = materialButton;
        if (materialButton != null) {
            materialButton.setOnClickListener(new ButtonClickListener(this, 1));
            View findViewById2 = findViewById(R.id.landing_theme_rv);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.landing_theme_rv)");
            CarouselRecyclerView carouselRecyclerView = (CarouselRecyclerView) findViewById2;
            this.recyclerView = carouselRecyclerView;
            if (carouselRecyclerView != null) {
                // Carousel tuning: scale and alpha factors of 1, with caps of 0.8 scale and 0.5
                // alpha. The view only stores these values.
                carouselRecyclerView.setScaleFactor(1.0f);
                carouselRecyclerView.setAlphaFactor(1.0f);
                carouselRecyclerView.setMaxScale(0.8f);
                carouselRecyclerView.setMaxAlpha(0.5f);
                // Spacing of 16 dp, passed through DimensionUtils.dp.
                carouselRecyclerView.addItemDecoration(new SpacingDecoration(DimensionUtils.dp(16)));
                carouselRecyclerView.setSnapListener(new SnapListener() {
                    @Override
                    public final void onSnapped(int i) {
                        // A position outside items throws IndexOutOfBoundsException, which the
                        // catch below prints. selectedTheme is set before the label changes, so a
                        // later failure still leaves it updated.
                        try {
                            LandingActivity activity = LandingActivity.this;
                            CharacterTheme.Character character = activity.themeAdapter.items.get(i);
                            Intrinsics.checkNotNullExpressionValue(character, "themeAdapter.items[position]");
                            activity.selectedTheme = character;
                            // The first declared character has its own greeting.
                            if (LandingActivity.this.selectedTheme.ordinal() == 0) {
                                TextView view = LandingActivity.this.nextButton;
                                if (view == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("nextButton");
                                    throw null;
                                }
                                view.setText(R.string.onboarding_hi_sunny);
                            } else {
                                // Every other character shares one greeting format with its
                                // display name filled in. For example, a snap to a character that
                                // is not declared first puts that character's name into
                                // onboarding_hi_symbol.
                                String string = activity.getString(activity.selectedTheme.nameResource());
                                Intrinsics.checkNotNullExpressionValue(string, "getString(selectedTheme.nameResource)");
                                TextView view = activity.nextButton;
                                if (view == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("nextButton");
                                    throw null;
                                }
                                view.setText(activity.getString(R.string.onboarding_hi_symbol, string));
                            }
                            // Applied on every snap, so scrolling through the carousel switches
                            // the theme live.
                            ThemeStyles.applyTheme(LandingActivity.this.selectedTheme, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                carouselRecyclerView.setCarouselListener(new CarouselListener() {
                    @Override
                    public final void onLayoutComplete() {
                        LandingActivity activity = LandingActivity.this;
                        View view = activity.recyclerView;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                            throw null;
                        }
                        // Runs once, 600 ms after the carousel's first layout, because the layout
                        // listener removes itself after one call.
                        view.postDelayed(new PostedRunnable(activity, 5), 600L);
                    }

                    @Override
                    public final void onNearEnd() {}
                });
                // An INVISIBLE view still takes part in layout, unlike GONE, so the hidden
                // carousel is measured and laid out and still triggers onLayoutComplete.
                carouselRecyclerView.setVisibility(View.INVISIBLE);
                carouselRecyclerView.setAdapter(this.themeAdapter);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("nextButton");
        throw null;
    }

    /**
     * Holds the icon and name views of one item_theme row. A layout that lacks either id throws in
     * the constructor.
     */
    public final class ThemeViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView nameView;

        public ThemeViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.theme_icon_view);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.theme_icon_view)");
            this.iconView = (ImageView) findViewById;
            View findViewById2 = view.findViewById(R.id.theme_name_view);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.theme_name_view)");
            this.nameView = (TextView) findViewById2;
        }
    }

    public final class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<CharacterTheme.Character> items;

        public ThemeAdapter() {
            // This order defines the positions: 0 Katherine, 1 Max, 2 Chuck. The snap handler maps
            // positions back through this list.
            CharacterTheme.Character[] characters = {CharacterTheme.Character.Katherine, CharacterTheme.Character.Max, CharacterTheme.Character.Chuck};
            items = new ArrayList<>(Arrays.asList(characters));
        }

        @Override
        public final int getItemCount() {
            return this.items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            Intrinsics.checkNotNullParameter(viewHolder, "holder");
            // onCreateViewHolder returns only ThemeViewHolder; any other holder would be left
            // unbound.
            if (viewHolder instanceof ThemeViewHolder) {
                ThemeViewHolder themeViewHolder = (ThemeViewHolder) viewHolder;
                CharacterTheme.Character character = this.items.get(i);
                Intrinsics.checkNotNullExpressionValue(character, "items[position]");
                themeViewHolder.iconView.setImageResource(character.iconResource());
                themeViewHolder.nameView.setText(character.nameResource());
                // The position is captured at bind time. It stays matched to the row only as long
                // as items is not modified.
                themeViewHolder.itemView.setOnClickListener(new ThemeItemClickListener(LandingActivity.this, i));
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            Intrinsics.checkNotNullParameter(viewGroup, "parent");
            // viewType is ignored because every row uses the same layout. attachToRoot is false
            // because RecyclerView adds the view itself.
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_theme, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou…tem_theme, parent, false)");
            return new ThemeViewHolder(inflate);
        }
    }
}
