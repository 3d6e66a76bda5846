#!/usr/bin/env bash
# Android resources without Gradle or the Android SDK, for Maven (exec-maven-plugin, phase
# generate-sources). Unpacks the project's AARs, puts their classes on the class path, and
# compiles the app's and the AARs' resources with Debian's aapt (v1): R.java for the app package
# and for every library package that has resources, BuildConfig.java, and a resource APK that
# Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
#
# usage: aapt-res.sh <basedir> <build-dir> <local-repo> <package> <minSdk> <targetSdk>
#   <package>, <minSdk>, <targetSdk> fill in what Gradle would put into the manifest when the
#   manifest lacks them (package attribute, <uses-sdk>, ${applicationId}).
# Inputs:  <build-dir>/aars/main.txt  main AAR files, in POM order (dependency:build-classpath)
#          <build-dir>/aars/test.txt  test-scope AAR files (androidx.test, from Robolectric)
#          <basedir>/src/main/{AndroidManifest.xml,res,assets}
# Outputs: <build-dir>/aars/<group path>/<artifactId>/<version>/  unpacked AARs
#          <build-dir>/classes, <build-dir>/test-classes          AAR classes.jar contents
#          <build-dir>/aapt/AndroidManifest.xml, resources.ap_, R.txt
#          <build-dir>/generated-sources/aapt/**/{R,BuildConfig}.java
set -euo pipefail

BASEDIR=$1
BUILD=$2
REPO=${3%/}
PACKAGE=${4:-}
MIN_SDK=${5:-21}
TARGET_SDK=${6:-29}
AARS=$BUILD/aars
OUT=$BUILD/aapt
GEN=$BUILD/generated-sources/aapt
FRAMEWORK=${AAPT_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
log() { echo "[aapt-res] $*" >&2; }

# Tools from Debian: aapt, android-framework-res (framework-res.apk of API 29), unzip.
need=()
command -v aapt >/dev/null 2>&1 || need+=(aapt)
[ -f "$FRAMEWORK" ] || need+=(android-framework-res)
command -v unzip >/dev/null 2>&1 || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null 2>&1; then
    log "installing Debian packages: ${need[*]}"
    export DEBIAN_FRONTEND=noninteractive
    apt-get install -y -q --no-install-recommends "${need[@]}" >/dev/null 2>&1 \
      || { apt-get update -q >/dev/null && apt-get install -y -q --no-install-recommends "${need[@]}" >/dev/null; }
  else
    log "missing: ${need[*]}; run: sudo apt-get install ${need[*]}"
    exit 1
  fi
fi

# AAR file in the local repository -> its unpack folder (repository layout, unique per GAV).
aar_dir() { local rel=${1#"$REPO"/}; echo "$AARS/$(dirname "$rel")"; }
# build-classpath writes one line without a final newline: one path per line, each ended.
list() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }

# 1. Unpack the AARs; their classes.jar (and libs/*.jar) go into target/classes,
#    test AARs' classes into target/test-classes.
mkdir -p "$BUILD/classes" "$BUILD/test-classes"
list "$AARS/main.txt" > "$AARS/main.list"
while read -r aar; do
  d=$(aar_dir "$aar")
  if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    # aapt2 output that aapt v1 rejects, rewritten to the equivalent aapt v1 form:
    #  <id name="x"/>   -> <item type="id" name="x"/>   ("Found tag id where item is expected")
    #  <attr format="float" name="android:alpha"/> in a styleable -> <attr name="android:alpha"/>
    #                      ("Attribute "android:alpha" has already been defined")
    #  "@id/x" in a file that declares x further down -> "@+id/x"   ("No resource found that
    #                      matches the given name": aapt v1 reads ids in one pass)
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -type f -exec sed -i -E \
        -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      find "$d/res" -name '*.xml' -not -path '*/values*/*' -not -path '*/raw*/*' -type f \
        -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d/.unpacked"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$BUILD/classes"; fi
  done
done < "$AARS/main.list"
if [ -f "$AARS/test.txt" ]; then
  list "$AARS/test.txt" | while read -r aar; do
    unzip -p "$aar" classes.jar > "$BUILD/test-aar-classes.jar"
    unzip -qo "$BUILD/test-aar-classes.jar" -d "$BUILD/test-classes"
  done
  rm -f "$BUILD/test-aar-classes.jar"
fi

# 2. The manifest that aapt and Robolectric read: the app's, with what Gradle fills in.
rm -rf "$OUT" "$GEN"
mkdir -p "$OUT/assets" "$GEN"
MANIFEST=$OUT/AndroidManifest.xml
cp "$BASEDIR/src/main/AndroidManifest.xml" "$MANIFEST"
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
if [ -z "$app_pkg" ]; then
  [ -n "$PACKAGE" ] || { log "no package in the manifest and none given"; exit 1; }
  app_pkg=$PACKAGE
  sed -i "0,/<manifest\\b/s//<manifest package=\"$app_pkg\"/" "$MANIFEST"
fi
sed -i "s/\${applicationId}/$app_pkg/g" "$MANIFEST"
if ! grep -q '<uses-sdk' "$MANIFEST"; then
  sed -i "0,/<application\\b/s//<uses-sdk android:minSdkVersion=\"$MIN_SDK\" android:targetSdkVersion=\"$TARGET_SDK\" \\/>\\n    <application/" "$MANIFEST"
fi

# 3. Resources. The first -S wins when two define the same resource: the app, then the
#    AARs in POM order (a library before the libraries it depends on).
res_args=(-S "$BASEDIR/src/main/res")
declare -A rtxt=()   # library package -> its R.txt files
if [ -d "$BASEDIR/src/main/assets" ]; then cp -r "$BASEDIR/src/main/assets/." "$OUT/assets/"; fi
while read -r aar; do
  d=$(aar_dir "$aar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -d "$d/assets" ]; then cp -rn "$d/assets/." "$OUT/assets/"; fi
  # A library with a non-empty R.txt reads resources through its own R class.
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ]; then rtxt[$pkg]="${rtxt[$pkg]:-} $d/R.txt"; fi
  fi
done < "$AARS/main.list"

# R.java of the app package, R.txt (every symbol with the id aapt gave it), the resource APK.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  -A "$OUT/assets" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

# R.java of each library package, with only the symbols of its own R.txt (aapt's
# --extra-packages would write every symbol into each: 10x the code, 20 s more).
for pkg in "${!rtxt[@]}"; do
  dir="$GEN/${pkg//.//}"
  mkdir -p "$dir"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" -f "$BASEDIR/tools/r-class.awk" "$OUT/R.txt" ${rtxt[$pkg]} > "$dir/R.java"
done

# 4. BuildConfig of the app package, as Gradle's debug build has it (unless the sources have one).
pkg_dir=${app_pkg//.//}
if [ ! -f "$BASEDIR/src/main/java/$pkg_dir/BuildConfig.java" ]; then
  version_code=$(sed -n 's/.*android:versionCode="\([0-9]*\)".*/\1/p' "$MANIFEST" | head -n1)
  version_name=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
  cat > "$GEN/$pkg_dir/BuildConfig.java" <<EOF
/* Generated by tools/aapt-res.sh. Do not edit. */
package $app_pkg;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "$app_pkg";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = ${version_code:-1};
    public static final String VERSION_NAME = "${version_name:-1.0}";
}
EOF
fi

log "$(grep -c . "$AARS/main.list") AARs; R for $app_pkg and ${#rtxt[@]} library packages"
