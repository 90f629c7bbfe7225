#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes), then compiles
# their resources and src/main/res with aapt2 and links them into R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/res-zip $t/generated-sources/r
links=() packages=(app com.brasazo.tasbeehcounter)
for aar in $t/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
        done
    fi
    if [ -d "$dir/res" ]; then
        [ -f $t/res-zip/$name.zip ] || aapt2 compile --dir "$dir/res" -o $t/res-zip/$name.zip
        links+=(-R $t/res-zip/$name.zip)
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt2 compile --dir src/main/res -o $t/res-zip/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --java $t/generated-sources/r --auto-add-overlay \
    "${links[@]}" -R $t/res-zip/app.zip -A src/main/assets -o $t/resources.ap_ \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | grep . | paste -sd:)"
