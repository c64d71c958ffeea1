#!/usr/bin/env bash
# Build step (Maven generate-sources): puts the AARs' classes on the class paths and compiles the
# resources with Debian's aapt into com.jalrolix.mocha35.R, the libraries' R classes and the
# resource package that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
work=$target/aar-unpacked
mkdir -p "$target/classes" "$target/test-classes" "$work"
exec 9>"$target/.prepare.lock"; flock 9

unpack_classes() { # aar, destination
    local aar=$1 dest=$2 tmp
    tmp=$(mktemp -d)
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$dest" 2>/dev/null || true
    done
    rm -rf "$tmp"
}

packages=()
resdirs=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
        unpack_classes "$aar" "$target/classes"
        if [ -d "$dir/res" ]; then
            # aapt v1 reads only what API 29 knows: drop newer folders, rewrite forms it rejects.
            find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)$' -exec rm -rf {} +
            find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
            find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
        resdirs+=("$name")
    fi
done

for aar in "$target"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    stamp=$work/test-$(basename "$aar" .aar).done
    [ -f "$stamp" ] || { unpack_classes "$aar" "$target/test-classes"; touch "$stamp"; }
done

# Overlay order: the app's res first, then dependents before their dependencies (core last).
rank() {
    case $1 in material-*) echo 1;; constraintlayout-*) echo 2;; appcompat-[0-9]*) echo 3;;
        appcompat-resources-*) echo 4;; core-[0-9]*) echo 9;; *) echo 5;; esac
}
sargs=(-S "$base/src/main/res")
while read -r _ n; do sargs+=(-S "$work/$n/res"); done < <(for n in "${resdirs[@]}"; do echo "$(rank "$n") $n"; done | sort)

gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
# com.obritec.sdk: the payment SDK's code reads the app's resources through its own R.
extra=$(printf '%s\n' "${packages[@]}" com.obritec.sdk | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" "${sargs[@]}" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_"

# Robolectric finds the app's resources and manifest through this file on the test class path.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.jalrolix.mocha35
PROPS
