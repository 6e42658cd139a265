#!/usr/bin/env bash
# Unpacks each AAR that Maven copied (its classes go to target/classes, so they are on the
# compile and test class path), then makes R for the app and for every library package whose R
# its classes name, and the packaged resources that Robolectric loads.
set -e
out=target
res=(-S src/main/res)
pkgs="com.dornevo.picselector dornevo.tagview dornevo.weibotextview"
mkdir -p "$out/classes" "$out/generated-sources/r"
for f in "$out"/aar/*.aar; do
  d="${f%.aar}"
  if [ ! -f "$d/.unpacked" ]; then
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$f")")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out/classes" && jar xf "../../$j")
    done
    touch "$d/.unpacked"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
rm -rf "$out/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$(echo $pkgs | tr ' ' '\n' | sort -u | paste -sd:)" -F "$out/resources.ap_"
