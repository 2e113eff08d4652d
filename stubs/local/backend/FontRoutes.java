// Stand-in for the font download host (data.GetFontTTFSingleInstance's http://fonts.example/ttf/*.ttf):
// every named font is served as the one bundled font (font.ttf, a copy of a font this machine has).
package local.backend;

import java.io.InputStream;

final class FontRoutes {
    private static final String[] NAMES = {"maozedong", "msyh", "liuti", "kuzhangaoduanhei", "Redocn", "AROLY",
            "CATHEDRAL_normal_Mariag", "Castro", "SIMPLIFICATypeface", "Motorless-Default", "Motorless-Drilled",
            "Motorless-Hammered"};

    private FontRoutes() {}

    static void install() {
        for (String name : NAMES) {
            BackendServer.route("/ttf/" + name + ".ttf", c -> {
                try (InputStream in = FontRoutes.class.getResourceAsStream("font.ttf")) {
                    return in == null ? null : c.raw(in.readAllBytes(), "font/ttf");
                }
            });
        }
    }
}
