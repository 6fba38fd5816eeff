// Stand-in for a part of the Naver ad SDK that the carried Naver files name and that cannot be had here (an ad service, not rebuilt).
package admodel;

public enum RenderType {
    DFP, IMA, FAN, INMOBI, UNITY, APPLOVIN, VUNGLE, DT, IS, APS;

    /** The render type of that name, ignoring case; null for none. */
    public static RenderType fromName(String name) {
        for (RenderType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return null;
    }
}
