#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven resolved (target/aar-*.txt, written at
# initialize), puts their classes into target/classes (test-only ones into target/test-classes),
# then has Debian's aapt compile the app's resources with theirs into target/resources.ap_ (the
# resource APK Robolectric reads) and write R for the manifest package and each library package.
# Arguments: the framework-res.apk to compile against, the ':'-joined own packages that get an R.
set -euo pipefail
framework=$1
packages=$2
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/aar $t/generated-sources/r $t/tmp
main=$(tr ':' '\n' < $t/aar-main.txt)
res=()
for aar in $(tr ':' '\n' < $t/aar-test.txt); do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            # aapt v1 rejects a format on android: attrs and <id> tags in values.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's/(<attr[^>]*name="android:[^"]*")[^>]*format="[^"]*"/\1/g' \
                -e 's/(<attr[^>]*)format="[^"]*"([^>]*name="android:[^"]*")/\1\2/g' \
                -e 's/<id name=/<item type="id" name=/g' {} +
        fi
    fi
    dest=$t/test-classes
    if grep -qxF "$aar" <<<"$main"; then
        dest=$t/classes
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        fi
    fi
    if [ ! -f "$dest/.aar-$name" ]; then
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qqo "$jar" -d "$dest" -x 'META-INF/*'
        done
        touch "$dest/.aar-$name"
    fi
done

apk=$t/resources.ap_
if [ -f $apk ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml $t/aar-main.txt -newer $apk | head -1)" ]; then
    exit 0
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$framework" -J $t/generated-sources/r --extra-packages "$packages" -F $apk
