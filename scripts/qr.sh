#!/usr/bin/env bash
# Makes a QR code picture of TEXT with zxing (the app's QR library, from the local Maven repository),
# black on white as the app's pairing dialog draws it: a picture for the camera stand-in
# (-Dcamera.image=FILE), e.g. of a pairing ticket's token (stubs/server/data/users.json "pairings").
# usage: scripts/qr.sh TEXT FILE.png
set -euo pipefail
[ $# -eq 2 ] || { echo "usage: $0 TEXT FILE.png" >&2; exit 2; }
JAR=$(ls "$HOME"/.m2/repository/com/google/zxing/core/*/core-*.jar | grep -v sources | tail -1)
SRC=$(mktemp -d)/Qr.java
cat > "$SRC" <<'JAVA'
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class Qr {
    public static void main(String[] a) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(a[0], BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        ImageIO.write(img, "png", new File(a[1]));
    }
}
JAVA
java -Djava.awt.headless=true -cp "$JAR" "$SRC" "$1" "$2"
rm -rf "$(dirname "$SRC")"
