#!/usr/bin/env bash
# Android build steps Maven has no plugin for; exec-maven-plugin runs this in generate-sources.
#  1. unpack every AAR listed by maven-dependency-plugin:build-classpath (Maven's resolution order)
#  2. put each AAR's classes.jar (+ libs/*.jar) on the class path by extracting it into
#     target/classes (test-only AARs, e.g. androidx.test:monitor from Robolectric: target/test-classes)
#  3. aapt (aapt1): src/main/res + every AAR's res -> R.java for the app package and for every
#     library package (--extra-packages), and a resource apk for Robolectric
#  4. write com/android/tools/test_config.properties (test class path) for Robolectric
# Needs (once): apt-get install -y aapt android-framework-res
# Env (set by the pom): BASEDIR TARGET AAPT FRAMEWORK_RES
#   EXTRA_R_PACKAGES  colon list of more packages to get an R class (e.g. merged library modules)
#   SKIP_R_PACKAGES   colon list of packages whose generated R.java is deleted (hand-written R kept)
set -euo pipefail
BASEDIR=${BASEDIR:-$(pwd)}
TARGET=${TARGET:-$BASEDIR/target}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
OUT=$TARGET/android
AARS=$OUT/aars
GEN=$TARGET/generated-sources/aapt
APK=$OUT/resources.ap_

command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found; run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing; run: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p "$AARS" "$TARGET/classes" "$TARGET/test-classes"
# the compiled sources are copied anew by the pom (src/main/java less the files still out)
rm -rf "$TARGET/src-included"

# build-classpath wrote one line joined by ':'
list() { if [ -s "$1" ]; then tr ':' '\n' < "$1" | sed '/^$/d'; fi; }
mapfile -t MAIN < <(list "$OUT/aars-main.txt")
mapfile -t ALL < <(list "$OUT/aars-all.txt")

# unzip $1 into directory $2 (unzip if there, else the JDK's jar)
x() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

# values file declaring every id that res dir $1 names with @+id/ (or @id/ if $2 is '?')
ids_xml() {
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  { grep -rhoE "@\+${2-}id/[A-Za-z0-9_.]+" "$1" || true; } | sed -E 's/^@\+?id\///' | sort -u |
    sed 's/.*/    <item type="id" name="&"\/>/'
  echo '</resources>'
}

# AAR resources are written for aapt2; rewrite the constructs aapt1 rejects:
#  <id name="x"/>                                        -> <item type="id" name="x"/>
#  <attr format=".." name="android:x"/> in a styleable   -> <attr name="android:x"/>
#  @id/x used before its @+id/x (forward reference)      -> declare all ids in values/aapt1_ids.xml
aapt1_fix() {
  local f
  [ -d "$1/res" ] || return 0
  mkdir -p "$1/res/values"
  ids_xml "$1/res" '?' > "$1/res/values/aapt1_ids.xml"
  find "$1/res" -path '*/values*' -name '*.xml' -print0 | while IFS= read -r -d '' f; do
    perl -0pi -e '
      s{<id(\s+name="[^"]+")\s*/>}{<item type="id"$1/>}g;
      s{<id(\s+name="[^"]+")\s*>\s*</id>}{<item type="id"$1/>}g;
      s{<attr\s+format="[^"]*"\s+(name="android:[^"]+")}{<attr $1}g;
      s{<attr\s+(name="android:[^"]+")\s+format="[^"]*"}{<attr $1}g;
    ' "$f"
  done
}

# name of the directory an .aar from ~/.m2 unpacks to: <last group part>_<artifact>-<version>
aar_name() { echo "$(basename "$(dirname "$(dirname "$(dirname "$1")")")")_$(basename "$1" .aar)"; }

# unpack $1 (an .aar from ~/.m2) once into $AARS/<name>; sets DIR to it
unpack() {
  DIR=$AARS/$(aar_name "$1")
  if [ ! -f "$DIR/.unpacked" ] || [ "$1" -nt "$DIR/.unpacked" ]; then
    rm -rf "$DIR"; mkdir -p "$DIR"
    x "$1" "$DIR"
    aapt1_fix "$DIR"
    touch "$DIR/.unpacked"
  fi
}

# list the entries of zip $1
zl() { if command -v unzip >/dev/null; then unzip -Z1 "$1"; else jar tf "$1"; fi; }

# extract the classes of unpacked AAR $1 into class directory $2 (once per directory);
# the stamp lists the files, so that classes of an AAR no longer used can be removed
classes_into() {
  local stamp j
  stamp=$2/.aar-extracted/$(basename "$1")
  [ -f "$stamp" ] && return 0
  mkdir -p "$(dirname "$stamp")"
  : > "$stamp.tmp"
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then x "$j" "$2"; zl "$j" | grep -v '/$' >> "$stamp.tmp" || true; fi
  done
  mv "$stamp.tmp" "$stamp"
}

# classes of AARs no longer used (e.g. after a version change) leave the class path; the
# others are extracted again, as the removed files may overlap theirs
declare -A WANT=()
for aar in "${ALL[@]}"; do WANT[$(aar_name "$aar")]=1; done
for d in "$TARGET/classes" "$TARGET/test-classes"; do
  removed=0
  for stamp in "$d"/.aar-extracted/*; do
    [ -f "$stamp" ] && [ -z "${WANT[$(basename "$stamp")]-}" ] || continue
    while IFS= read -r f; do rm -f "$d/$f"; done < "$stamp"
    rm -f "$stamp"; removed=1; echo "android-res.sh: removed the classes of $(basename "$stamp")"
  done
  if [ $removed = 1 ]; then rm -f "$d"/.aar-extracted/*; fi
done

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(pkg_of "$MANIFEST")
declare -A IS_MAIN=()
RES_ARGS=()
PKGS=()
mkdir -p "$OUT/assets.new"
for aar in "${MAIN[@]}"; do
  IS_MAIN[$aar]=1
  unpack "$aar"
  classes_into "$DIR" "$TARGET/classes"
  if [ -d "$DIR/res" ] && [ -n "$(ls -A "$DIR/res")" ]; then RES_ARGS+=(-S "$DIR/res"); fi
  if [ -d "$DIR/assets" ]; then cp -r "$DIR/assets/." "$OUT/assets.new/"; fi
  pkg=$(pkg_of "$DIR/AndroidManifest.xml")
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && [[ " ${PKGS[*]-} " != *" $pkg "* ]]; then PKGS+=("$pkg"); fi
done
for aar in "${ALL[@]}"; do
  [ -n "${IS_MAIN[$aar]-}" ] && continue
  unpack "$aar"
  classes_into "$DIR" "$TARGET/test-classes"
done
if [ -d "$BASEDIR/src/main/assets" ]; then cp -r "$BASEDIR/src/main/assets/." "$OUT/assets.new/"; fi
# the bundled database (assets/Cop_EA.sqlite) from its schema, src/main/db/*.sql
for sql in "$BASEDIR"/src/main/db/*.sql; do
  [ -f "$sql" ] || continue
  db="$OUT/assets.new/$(basename "$sql" .sql).sqlite"
  rm -f "$db"; sqlite3 "$db" < "$sql" || { echo "android-res.sh: sqlite3 failed on $sql" >&2; exit 1; }
done
rm -rf "$OUT/assets"; mv "$OUT/assets.new" "$OUT/assets"
if [ -n "${EXTRA_R_PACKAGES-}" ]; then IFS=: read -ra more <<<"$EXTRA_R_PACKAGES"; PKGS+=("${more[@]}"); fi
EXTRA=$(IFS=:; echo "${PKGS[*]-}")

# run aapt unless nothing changed since the last run
STAMP=$OUT/aapt.stamp
KEY="$EXTRA|${SKIP_R_PACKAGES-}|$(IFS=:; echo "${RES_ARGS[*]-}")"
if [ -f "$APK" ] && [ -d "$GEN" ] && [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$KEY" ] &&
   [ -z "$(find "$MANIFEST" "$RES" "$0" "$BASEDIR/src/main/assets" "$BASEDIR/src/main/db" -newer "$APK" -print -quit 2>/dev/null)" ]; then
  echo "android-res.sh: resources up to date"
else
  ASSET_ARGS=()
  if [ -n "$(ls -A "$OUT/assets")" ]; then ASSET_ARGS=(-A "$OUT/assets"); fi
  rm -rf "$GEN" "$APK"; mkdir -p "$GEN"
  # ids the app creates with @+id/ in layouts, declared as values too: aapt1 accepts a
  # <public type="id"> only for an id that a values file defines
  mkdir -p "$OUT/app-ids/values"
  ids_xml "$RES" > "$OUT/app-ids/values/aapt1_app_ids.xml"
  # app res first: with several -S, aapt1 takes the leftmost definition of a resource
  CMD=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
       -M "$MANIFEST" -I "$FRAMEWORK_RES" -S "$RES" -S "$OUT/app-ids" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}"
       -J "$GEN" --output-text-symbols "$OUT" -F "$APK")
  if [ -n "$EXTRA" ]; then CMD+=(--extra-packages "$EXTRA"); fi
  if ! "${CMD[@]}"; then
    echo "android-res.sh: aapt failed:" >&2; printf ' %q' "${CMD[@]}" >&2; echo >&2
    exit 1
  fi
  if [ -n "${SKIP_R_PACKAGES-}" ]; then
    IFS=: read -ra skip <<<"$SKIP_R_PACKAGES"
    for p in "${skip[@]}"; do rm -f "$GEN/${p//.//}/R.java"; done
  fi
  echo "$KEY" > "$STAMP"
  echo "android-res.sh: ${#MAIN[@]} AARs, R classes for $APP_PKG${EXTRA:+:$EXTRA}"
fi

# Robolectric 4.18 (outside Gradle) reads this from the test class path (DefaultManifestFactory:
# android_resource_apk, android_merged_manifest, android_custom_package; the apk is the one needed,
# manifest and assets are read from it)
CFG=$TARGET/test-classes/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_custom_package=$APP_PKG
PROPS
