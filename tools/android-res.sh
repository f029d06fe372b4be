#!/usr/bin/env bash
# Android side of the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied, merges their classes into target/aar-classes/{main,test}, links their resources and the
# app's with Debian's aapt2 (app ids pinned to the committed R.java), writes one R class per library
# package and the config by which Robolectric finds the manifest and the resources.
set -eu
BASE=$1 OUT=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PKG=com.dorbevia.tv
APP_R="$BASE/src/main/java/${PKG//.//}/R.java"
AARS="$OUT/aar" WORK="$OUT/android" GEN="$OUT/generated-sources/android-r"
stamp="$WORK/.stamp"
if [[ -f "$stamp" && -z "$(find "$OUT/aar-files" "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$APP_R" "$0" -newer "$stamp" | head -1)" ]]; then
  exit 0
fi

rm -rf "$AARS" "$OUT/aar-classes" "$WORK" "$GEN"
mkdir -p "$OUT/aar-classes/main" "$OUT/aar-classes/test" "$WORK/flat" "$WORK/assets" "$GEN"
for f in "$OUT"/aar-files/all/*.aar; do
  n=$(basename "$f" .aar) d="$AARS/$n"
  mkdir -p "$d" && (cd "$d" && jar xf "$f")
  cls="$OUT/aar-classes/test"; [[ -f "$OUT/aar-files/main/$n.aar" ]] && cls="$OUT/aar-classes/main"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [[ -f "$j" ]] && (cd "$cls" && jar xf "$j"); done
done
rm -rf "$OUT"/aar-classes/*/META-INF/MANIFEST.MF "$OUT"/aar-classes/*/module-info.class

# aapt2 links against the API 29 framework: drop androidx.core's android:lStar (API 31).
RES=() LIBS=()
for d in "$AARS"/*/; do
  n=$(basename "$d")
  if [[ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]]; then
    grep -rlE "android:lStar" "$d/res" | xargs -r sed -i -E 's#<attr name="android:lStar"[^>]*/>##g; s#android:lStar="[^"]*"##g'
    aapt2 compile --dir "$d/res" -o "$WORK/flat/$n.zip"
    RES+=(-R "$WORK/flat/$n.zip")
  fi
  lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [[ -s "$d/R.txt" && -n "$lib" ]] && LIBS+=("$lib|$d/R.txt")
done
aapt2 compile --dir "$BASE/src/main/res" -o "$WORK/flat/app.zip"

# Stable ids from R.java; style names with _ are . in resources.
awk -v pkg=$PKG '
  /static final class [a-z_]+/ { match($0, /class [a-z_]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
  /static final int [A-Za-z0-9_]+ *= *0x/ {
    match($0, /int [A-Za-z0-9_]+/); name = substr($0, RSTART + 4, RLENGTH - 4)
    match($0, /0x[0-9a-fA-F]+/); if (type == "style") gsub(/_/, ".", name)
    printf "%s:%s/%s = %s\n", pkg, type, name, substr($0, RSTART, RLENGTH)
  }' "$APP_R" > "$WORK/stable-ids.txt"
aapt2 link -I "$FRAMEWORK" --manifest "$BASE/src/main/AndroidManifest.xml" \
  --auto-add-overlay --no-version-vectors --stable-ids "$WORK/stable-ids.txt" \
  --output-text-symbols "$WORK/R.txt" -o "$WORK/resources.ap_" "${RES[@]}" -R "$WORK/flat/app.zip"

# Each library's R holds its own symbols with the linked ids; the app's R is the committed one.
for e in "${LIBS[@]}"; do
  lib=${e%%|*} dir="$GEN/${lib//.//}"
  [[ $lib == "$PKG" ]] && continue
  mkdir -p "$dir"
  awk -v pkg="$lib" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
    ($2 " " $3) in val { cls[$2] = cls[$2] sprintf("    public static final %s %s = %s;\n", $1, $3, val[$2 " " $3]) }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (t in cls) printf "  public static final class %s {\n%s  }\n", t, cls[t]
          print "}" }' "$WORK/R.txt" "${e#*|}" > "$dir/R.java"
done

mkdir -p "$WORK/test-config/com/android/tools"
cat > "$WORK/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$WORK/resources.ap_
android_merged_assets=$WORK/assets
android_custom_package=$PKG
EOF
touch "$stamp"
