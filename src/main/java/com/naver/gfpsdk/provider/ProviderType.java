/*
 * Lists the ad providers and pairs each with an optional render type. Callers can look a provider
 * up by its name, ignoring case, or by its render type, given either as an enum value or as a name
 * string.
 */
package com.naver.gfpsdk.provider;

import androidx.annotation.Nullable;

import admodel.RenderType;

public enum ProviderType {
    /**
     * These two constants carry no render type, so fromRenderType can never return them.
     */
    NDA, NDA_VIDEO,

    DFP(RenderType.DFP),
    IMA(RenderType.IMA),
    FAN(RenderType.FAN),
    INMOBI(RenderType.INMOBI),
    UNITY(RenderType.UNITY),
    APPLOVIN(RenderType.APPLOVIN),
    VUNGLE(RenderType.VUNGLE),
    DT(RenderType.DT),
    IS(RenderType.IS),
    APS(RenderType.APS);

    @Nullable
    public final RenderType c2sRenderType;

    ProviderType() {
        this(null);
    }

    ProviderType(@Nullable RenderType renderType) {
        this.c2sRenderType = renderType;
    }

    /**
     * Returns the first constant whose render type is the same enum value. A null input returns
     * null, and so does a render type that no constant holds.
     */
    @Nullable
    public static ProviderType fromRenderType(@Nullable RenderType renderType) {
        if (renderType == null) {
            return null;
        }

        ProviderType[] values = values();
        for (ProviderType value : values) {
            if (value.c2sRenderType == renderType) {
                return value;
            }
        }
        return null;
    }

    @Nullable
    public static ProviderType parse(String value) {
        ProviderType[] values = values();
        for (ProviderType type: values) {
            // Case is ignored, so "dfp" parses to DFP. A null value matches no constant, so the
            // method returns null.
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    @Nullable
    public static ProviderType fromRenderType(@Nullable String renderType) {
        // Turns the string into a RenderType with RenderType.fromName, then uses the enum
        // overload, so its null results apply here too.
        return fromRenderType(RenderType.fromName(renderType));
    }
}
