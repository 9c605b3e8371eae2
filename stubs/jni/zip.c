/*
 * Stand-in for the device's native library libjni.so: reading the entry names of a zip file (a
 * pack), shared by the renderer and the file sequences.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "jni_common.h"

static unsigned rd16(const unsigned char *p) {
    return p[0] | (p[1] << 8);
}

static unsigned long rd32(const unsigned char *p) {
    return (unsigned long) p[0] | ((unsigned long) p[1] << 8) | ((unsigned long) p[2] << 16)
            | ((unsigned long) p[3] << 24);
}

char **zip_names(const char *zip, int *count) {
    char **names = NULL;
    int n = 0;
    FILE *f = fopen(zip, "rb");
    if (f) {
        fseek(f, 0, SEEK_END);
        long size = ftell(f);
        long tail = size < 65557 ? size : 65557;
        unsigned char *buf = malloc(tail > 0 ? tail : 1);
        fseek(f, size - tail, SEEK_SET);
        if (tail >= 22 && fread(buf, 1, tail, f) == (size_t) tail) {
            for (long i = tail - 22; i >= 0; i--) {
                if (rd32(buf + i) != 0x06054b50UL) continue;
                unsigned total = rd16(buf + i + 10);
                unsigned long cd_size = rd32(buf + i + 12), cd_off = rd32(buf + i + 16);
                unsigned char *cd = malloc(cd_size ? cd_size : 1);
                size_t p = 0;
                if (fseek(f, cd_off, SEEK_SET) == 0 && fread(cd, 1, cd_size, f) == cd_size) {
                    names = malloc((total ? total : 1) * sizeof(char *));
                    for (unsigned k = 0; k < total && p + 46 <= cd_size && rd32(cd + p) == 0x02014b50UL; k++) {
                        unsigned nlen = rd16(cd + p + 28);
                        if (p + 46 + nlen > cd_size) break;
                        names[n] = malloc(nlen + 1);
                        memcpy(names[n], cd + p + 46, nlen);
                        names[n++][nlen] = 0;
                        p += 46 + nlen + rd16(cd + p + 30) + rd16(cd + p + 32);
                    }
                }
                free(cd);
                break;
            }
        }
        free(buf);
        fclose(f);
    }
    *count = n;
    return names;
}
