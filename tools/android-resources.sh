#!/usr/bin/env bash
# Copies src/main/java, less the files named in not-yet-built.txt, to target/built-src
# (the folder that the compilers read). Unpacks the AARs that Maven copied to target/aar/files/{main,test} (classes into
# target/classes and target/test-classes), then runs Debian's aapt over src/main/res and
# the AARs' res/ to make the R classes and the resource apk that Robolectric reads.
set -euo pipefail
base=$1; target=$2
fw=/usr/share/android-framework-res/framework-res.apk

built="$target/built-src"
rm -rf "$built"; mkdir -p "$built"
(cd "$base/src/main/java" && find . -type f | sed 's|^\./|src/main/java/|' \
  | grep -vxF -f "$base/not-yet-built.txt" | sed 's|^src/main/java/||' \
  | xargs -r -d '\n' cp -p --parents -t "$built")
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
unpack() { # $1 = main|test, $2 = classes folder
  for aar in "$target/aar/files/$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/$1/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$2"
      done
      touch "$dir"
    fi
  done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

res=(-S "$base/src/main/res")
pkgs=()
for dir in "$target"/aar/main/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# the project's own packages that import their own R and have no R.java of their own
while read -r p; do
  [ -n "$p" ] && pkgs+=("$p")
done < "$base/tools/r-packages.txt"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
