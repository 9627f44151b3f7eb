#version 330

uniform sampler2D InSampler;

// Written each frame by PostPassVisualUniformMixin: four std140 floats, 16 bytes.
layout(std140) uniform ColorAdjustConfig {
    float Hue;
    float Saturation;
    float Brightness;
    float Contrast;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 color = texture(InSampler, texCoord);
    // Hue -1..1 turns the colour by up to half a turn about the grey axis.
    vec3 axis = vec3(0.57735);
    float angle = Hue * 3.14159265;
    vec3 rgb = color.rgb * cos(angle) + cross(axis, color.rgb) * sin(angle) + axis * dot(axis, color.rgb) * (1.0 - cos(angle));
    // Saturation 0 is grey, 1 unchanged; brightness scales; contrast spreads around mid grey.
    rgb = mix(vec3(dot(rgb, vec3(0.2126, 0.7152, 0.0722))), rgb, Saturation);
    rgb *= Brightness;
    rgb = (rgb - 0.5) * Contrast + 0.5;
    fragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
