#!/usr/bin/env bash
# Run by maven-antrun-plugin in generate-sources, after maven-dependency-plugin copied the AARs to
# target/aar-files/{main,test}. It
#  1. unzips every AAR; classes.jar (+ libs/*.jar) of main AARs -> target/classes,
#     of test-only AARs (androidx.test:monitor, ...) -> target/test-classes;
#  2. copies the AARs' res, patches what aapt v1 (API 29 framework) rejects, runs aapt v1 once:
#     target/resources.ap_ + the app's R.java (+ R.txt) in target/generated-sources/r; before
#     that it generates the binding classes (build/BindingGenerator.java) and the navigation
#     Directions/Args classes (build/NavArgsGenerator.java) into the same source folder;
#  3. writes one small R.java per library package (its own R.txt symbols, the app's final ids);
#  4. writes com/android/tools/test_config.properties for Robolectric;
#  5. writes BuildConfig for the app's package and for com.elvafen.remotecontrol, as Android's build would.
# Usage: android-resources.sh <basedir> <build-dir> <framework-res.apk> <app-package> <build-type>
set -euo pipefail
BASE=$1 T=$2 FW=$3 PKG=$4 BUILD_TYPE=$5
GEN=$T/generated-sources/r
rm -rf "$T/aar" "$T/aar-res" "$GEN" "$T/r-txt"
mkdir -p "$T/aar" "$T/aar-res" "$GEN" "$T/r-txt" "$T/classes" "$T/test-classes/com/android/tools"

# 1. AAR classes
for scope in main test; do
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  for f in "$T/aar-files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=$T/aar/$scope/$(basename "$f" .aar)
    mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -q -o "$j" -d "$out"
    done
  done
done

# 2. resources
res_args=()
for d in "$T"/aar/main/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$T/aar-res/$n"
    res_args+=(-S "$T/aar-res/$n")
  fi
done
# aapt v1 rejects three things that AGP's aapt2 accepts:
#  <id name="x"/> (lifecycle >= 2.3, savedstate, activity)   -> <item type="id" name="x"/>
#  <attr format=".." name="android:x"/> in a styleable (constraintlayout) -> drop the format
#  <attr name="android:lStar"/> (API 31; androidx.core >= 1.7) -> a local attr whose R field has
#    the same name (R.styleable.ColorStateListItem_android_lStar); android:lStar is then ignored
find "$T/aar-res" -path '*/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"\s*/>#<attr name="\1"/>#g' \
  -e 's#<attr name="android:lStar"\s*/>#<attr format="float" name="android_lStar"/>#g' {} +

# aapt v1 knows no res/navigation: compile the graphs as res/xml, R.navigation.x = R.xml.x (below)
APPRES=$T/app-res
rm -rf "$APPRES" && mkdir -p "$APPRES"
[ -d "$BASE/src/main/res" ] && cp -r "$BASE/src/main/res/." "$APPRES/"
# binding classes from the layouts and Safe Args classes from the navigation graphs, as Android's build
# makes them; data-binding layouts go to aapt without their <layout>/<data> wrapper and @{...} attributes
java "$BASE/build/BindingGenerator.java" "$BASE/src/main/res" "$GEN" "$APPRES"
java "$BASE/build/NavArgsGenerator.java" "$BASE/src/main/res" "$GEN"
nav_names=$(find "$APPRES" -path '*/navigation*/*.xml' -exec basename {} .xml \; | sort -u)
for dir in "$APPRES"/navigation*; do
  [ -d "$dir" ] || continue
  x=$APPRES/xml${dir#"$APPRES"/navigation}
  mkdir -p "$x" && mv "$dir"/* "$x"/ && rmdir "$dir"
done
if [ -n "$nav_names" ]; then
  { grep -rlZ '@navigation/' "$APPRES" || true; } | xargs -0 -r sed -i 's#@navigation/#@xml/#g'
fi
# aapt2 accepts forward references "@id/x" (ConstraintLayout constraints, startDestination);
# aapt v1 only if x is already defined: write "@+id/x" in every non-values XML file (the libraries' too)
find "$APPRES" "$T/aar-res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +

assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$APPRES" "${res_args[@]}" "${assets[@]}" \
  -I "$FW" \
  -J "$GEN" --output-text-symbols "$T/r-txt" \
  -F "$T/resources.ap_"

if [ -n "$nav_names" ]; then
  appR=$GEN/${PKG//.//}/R.java
  { sed '$d' "$appR"   # drop the closing brace of class R
    echo "    public static final class navigation {"
    for n in $nav_names; do echo "        public static final int $n = xml.$n;"; done
    echo "    }"
    echo "}"; } > "$appR.tmp" && mv "$appR.tmp" "$appR"
fi

# 3. library R classes: a library's classes reference <its package>.R.<type>.<name> for the names in
#    its R.txt; give each such package an R class with those names and the ids aapt just assigned
for d in "$T"/aar/main/*/; do
  [ -s "$d/R.txt" ] || continue
  lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ "$lib" = "$PKG" ] && continue
  out=$GEN/${lib//.//}/R.java
  [ -e "$out" ] && continue     # two AARs with one package: the first one's R.txt wins
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$lib" -v lib="$d" '
    FNR == NR { k = $2 " " $3; jt[k] = $1; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
    { k = $2 " " $3
      if (!(k in val)) { missing++; next }   # stale names from libraries not in this graph
      if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] "    public static final " jt[k] " " $3 " = " val[k] ";\n" }
    END { if (missing) printf "%s: %d R.txt names without a resource (left out)\n", lib, missing > "/dev/stderr"
          print "package " pkg ";\n\npublic final class R {"
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' "$T/r-txt/R.txt" "$d/R.txt" > "$out"
done

# 4. Robolectric reads this from the test class path
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS

# 5. BuildConfig (both packages the code imports)
for p in "$PKG" com.elvafen.remotecontrol; do
  mkdir -p "$GEN/${p//.//}"
  cat > "$GEN/${p//.//}/BuildConfig.java" <<JAVA
package $p;

public final class BuildConfig {
  public static final boolean DEBUG = $([ "$BUILD_TYPE" = debug ] && echo true || echo false);
  public static final String APPLICATION_ID = "$PKG";
  public static final String BUILD_TYPE = "$BUILD_TYPE";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
JAVA
done
