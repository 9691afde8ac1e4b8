package com.mivorio.dev68239.app70213.ui.theme;

import androidx.compose.material3.Typography;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.font.SystemFontFamily;
import androidx.compose.ui.unit.TextUnitKt;

/**
 * Only one text style is customised; every other slot keeps the Material 3 default.
 */
public final class TypeKt {
    private static final Typography Typography;

    static {
        SystemFontFamily family = FontFamily.Companion.getDefault();
        FontWeight normal = FontWeight.Companion.getNormal();
        long fontSize = TextUnitKt.getSp(16);
        long lineHeight = TextUnitKt.getSp(24);
        long letterSpacing = TextUnitKt.getSp(0.5d);
        // The tenth argument is the bodyLarge slot: 16sp text, 24sp line height, 0.5sp letter
        // spacing. The trailing mask tells the default constructor that all other arguments were
        // omitted.
        Typography = new Typography(null, null, null, null, null, null, null, null, null, new TextStyle(0L, fontSize, normal, null, null, family, null, letterSpacing, null, null, null, 0L, null, null, null, null, null, lineHeight, null, null, null, null, null, null, 16645977, null), null, null, null, null, null, 32255, null);
    }

    public static final Typography getTypography() {
        return Typography;
    }
}
