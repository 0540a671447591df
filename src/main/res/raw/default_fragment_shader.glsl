// Default fragment shader. u_Surface: 0 one colour, 1 per-vertex colours, 2 the texture tinted
// by the colour.
precision mediump float;

uniform int u_Surface;
uniform vec4 u_Color;
uniform sampler2D u_Texture;

varying vec4 v_Color;
varying vec2 v_TexCoordinate;
varying float v_Light;

void main()
{
	vec4 color = u_Color;
	if (u_Surface == 1)
		color = vec4(v_Color.rgb, v_Color.a * u_Color.a);
	else if (u_Surface == 2)
		color = texture2D(u_Texture, v_TexCoordinate) * u_Color;
	gl_FragColor = vec4(color.rgb * v_Light, color.a);
}
