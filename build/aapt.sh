#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes into target/classes
# (androidx.test ones into target/test-classes), and makes R (for the app and for every AAR's
# package) and target/aapt/resources.ap_ with Debian's aapt 1.
set -e
t=target; fresh=; mkdir -p $t/classes $t/aapt $t/generated-sources/aapt
for f in $t/aar-files/*.aar $t/test-aar/*.aar; do
    d=${f%.aar}; [ -d $d ] && continue
    python3 -m zipfile -e $f $d; fresh=1
    case $f in $t/aar-files/*) c=classes;; *) c=test-classes;; esac
    python3 -m zipfile -e $d/classes.jar $t/$c
    [ -d $d/res ] || continue
    # Forms that aapt 1 rejects: <id name>, <attr format name="android:x">, forward "@id/" in layouts.
    find $d/res -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find $d/res -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
done
ap=$t/aapt/resources.ap_
# Nothing to link when no AAR is new and no resource changed since the last run.
[ -z "$fresh" ] && [ -f $ap ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer $ap)" ] && exit 0
res=(); pkgs=()
for d in $t/aar-files/*/; do
    [ -d $d/res ] && res+=(-S $d/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
pk="${pkgs[*]}"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J $t/generated-sources/aapt --extra-packages "${pk// /:}" --output-text-symbols $t/aapt -F $ap
