#!/bin/sh
# Unpacks the app's aar dependencies and runs Debian's aapt (v1) over the app's
# resources plus every aar's res/ directory.
#
#   sh aapt-with-aars.sh AAPT FRAMEWORK_RES MANIFEST APP_RES AAR_DIR UNPACK_DIR R_JAVA_DIR RES_APK JAR
#
# AAR_DIR is maven-dependency-plugin copy-dependencies output with useSubDirectoryPerScope:
#   AAR_DIR/compile/*.aar, AAR_DIR/runtime/*.aar  -> app libraries (unpacked to UNPACK_DIR/main/<name>)
#   AAR_DIR/test/*.aar                            -> test-only (Robolectric's androidx.test:monitor, ...;
#                                                    unpacked to UNPACK_DIR/test/<name>, no resources used)
# The app's assets (next to the manifest) go into the apk too; com.elvevik.photopicker (the
# project's own picker module) gets its R from the app's resources.
# Outputs: R.java for the app package and for every aar's manifest package (--extra-packages),
#          and the binary resource apk (resources.arsc + compiled XML + AndroidManifest.xml).
set -eu
aapt=$1 framework=$2 manifest=$3 appres=$4 aardir=$5 unpack=$6 rjava=$7 apk=$8 jar=$9

rm -rf "$unpack" "$rjava" "$apk"
mkdir -p "$unpack/main" "$unpack/test" "$rjava" "$(dirname "$apk")"

unpack_aar() { # $1 = aar file, $2 = destination directory
    case $1 in /*) f=$1 ;; *) f=$PWD/$1 ;; esac
    mkdir -p "$2"
    (cd "$2" && "$jar" xf "$f")
}

# test-scope aars: classes only
for aar in "$aardir"/test/*.aar; do
    [ -f "$aar" ] || continue
    unpack_aar "$aar" "$unpack/test/$(basename "$aar" .aar)"
done

# app aars: classes, res/ and manifest package
set --                      # collects the -S arguments (safe for paths with spaces)
pkgs=
for aar in "$aardir"/compile/*.aar "$aardir"/runtime/*.aar; do
    [ -f "$aar" ] || continue
    dir=$unpack/main/$(basename "$aar" .aar)
    unpack_aar "$aar" "$dir"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] || { echo "no package in $dir/AndroidManifest.xml" >&2; exit 1; }
    pkgs=$pkgs${pkgs:+:}$pkg
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt2 accepts <id name="x"/> (lifecycle-runtime/-viewmodel 2.3.1, savedstate 1.1.0 use it);
        # aapt v1 fails with "Found tag id where item is expected": rewrite to <item type="id" .../>.
        for values in "$dir"/res/values*/*.xml; do
            [ -f "$values" ] || continue
            sed -i 's#<id[[:space:]]\{1,\}\(name="[^"]*"\)[[:space:]]*/>#<item type="id" \1/>#g' "$values"
        done
        set -- "$@" -S "$dir/res"
    fi
done

printf '%s\n' "$pkgs" | tr ':' '\n' > "$unpack/extra-packages.txt"   # for inspection only
# -S order = precedence, first wins: aapt v1 makes the LAST -S the base set and lays the earlier
# ones over it, so the app's res/ goes first and overrides any aar resource of the same name.
# --auto-add-overlay lets overlays add resources the base set lacks (without it: "Resource at
# app_name appears in overlay but not in the base package; use <add-resource> to add.").
assets=$(dirname "$manifest")/assets
[ -d "$assets" ] || mkdir -p "$assets"
exec "$aapt" package -f -m --auto-add-overlay \
    -I "$framework" \
    -M "$manifest" \
    -A "$assets" \
    -S "$appres" "$@" \
    --extra-packages "$pkgs:com.elvevik.photopicker" \
    -J "$rjava" \
    -F "$apk"
