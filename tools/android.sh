#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run at generate-sources:
#  1. the classes (classes.jar, libs/*.jar) of every AAR dependency into target/classes, so that they are
#     on the compile and test class paths;
#  2. aapt packages src/main/res with the AARs' resources into target/resources.ap_ (Robolectric's binary
#     resources) and writes the R classes of the AAR packages (the app's R.java is committed);
#  3. target/sources: links to the sources that are built (src/main/java and stubs/java, less the
#     excluded list of the pom).
set -euo pipefail
out=$1; framework=$2; excluded=${3:-}
root=$(cd "$(dirname "$0")/.." && pwd)
pkg=com.valratro.music

mkdir -p "$out/aar" "$out/classes"
IFS=: read -r -a aars < "$out/aars.txt" || true
extra=(); resdirs=()
for aar in "${aars[@]}"; do
  name=$(basename "$aar" .aar); dir="$out/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
    done
    rm -f "$out/classes/module-info.class"
    # aapt reads the older form of id declarations only, and links against the API 29 framework: the
    # resources that only API 30 and later read are left out.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v3[0-9].*' -exec rm -rf {} +
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"/d' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

manifest="$out/AndroidManifest.xml"
sed "s/\${applicationId}/$pkg/g" "$root/src/main/AndroidManifest.xml" > "$manifest"
rm -rf "$out/aapt-r" "$out/generated-sources/aapt"; mkdir -p "$out/aapt-r" "$out/generated-sources/aapt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -S "$root/src/main/res" "${resdirs[@]}" -A "$root/src/main/assets" \
  -I "$framework" -F "$out/resources.ap_" -J "$out/aapt-r" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")"
# The app's R class is the committed one; aapt's copy of it is dropped.
rm -f "$out/aapt-r/${pkg//.//}/R.java"
cp -r "$out/aapt-r/." "$out/generated-sources/aapt/"

mkdir -p "$out/classes/com/android/tools"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_assets=$root/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS

rm -rf "$out/sources"; mkdir -p "$out/sources"
skip=(); while read -r line; do [ -n "$line" ] && skip+=("$line"); done <<< "$(echo "$excluded" | tr -s ' \t' '\n\n')"
for base in "$root/src/main/java" "$root/stubs/java"; do
  [ -d "$base" ] || continue
  (cd "$base" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||') | while read -r f; do
    for s in "${skip[@]:-}"; do
      [ -n "$s" ] && case "$f" in "$s"|"$s"/*) continue 2;; esac
    done
    mkdir -p "$out/sources/$(dirname "$f")"
    ln -sf "$base/$f" "$out/sources/$f"
  done
done
